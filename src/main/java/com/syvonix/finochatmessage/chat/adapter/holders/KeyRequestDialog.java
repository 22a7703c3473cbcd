/*
 * Configures an Anko alert builder for a dialog telling the user a key request was sent and asking
 * them to log in on a device that can decrypt the message. It is a shared, stateless singleton
 * passed as a Kotlin Function1: invoke hands the builder to configure and returns Unit.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.DialogInterface;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class KeyRequestDialog extends Lambda<Unit> implements Function1<AlertBuilder<? extends DialogInterface>, Unit> {
    public static final KeyRequestDialog instance = new KeyRequestDialog();

    KeyRequestDialog() {
        // Arity 1 matches the single builder parameter that invoke takes.
        super(1);
    }

    public final void configure(@NotNull AlertBuilder<? extends DialogInterface> builder) {
        builder.setTitle("已发送请求");
        builder.setMessage("请在能解密此消息的设备上登录以发送秘钥到此设备");
        // The confirm button is given a no-op singleton, so pressing it runs no extra code.
        builder.positiveButton("确认", ConfirmClick.instance);
    }

    @Override
    public Unit invoke(AlertBuilder<? extends DialogInterface> receiver) {
        configure(receiver);
        return Unit.INSTANCE;
    }

    static final class ConfirmClick extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
        public static final ConfirmClick instance = new ConfirmClick();

        ConfirmClick() {
            super(1);
        }

        public final void onPositiveClick(@NotNull DialogInterface it) {
            // No action on confirm.
        }

        @Override
        public Unit invoke(DialogInterface it) {
            onPositiveClick(it);
            return Unit.INSTANCE;
        }
    }
}
