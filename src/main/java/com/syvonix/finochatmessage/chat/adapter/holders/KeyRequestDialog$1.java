package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.DialogInterface;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Click handler for the confirm button; it holds no state, so a single shared instance is reused.
 */
final class KeyRequestDialog$1 extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    public static final KeyRequestDialog$1 instance = new KeyRequestDialog$1();

    KeyRequestDialog$1() {
        super(1);
    }

    public final void onPositiveClick(@NotNull DialogInterface it) {
        // No action on confirm.
    }

    @Override
    public Unit invoke(DialogInterface it) {
        // Kotlin lambdas must return Unit, so the call is wrapped.
        onPositiveClick(it);
        return Unit.INSTANCE;
    }
}
