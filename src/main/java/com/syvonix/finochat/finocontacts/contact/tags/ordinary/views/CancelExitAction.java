/*
 * Supplies one shared, stateless callback that dismisses whatever dialog it is given.
 * TagsResultActivity uses INSTANCE as the negative button of its leave-page dialog, so cancelling
 * only closes the dialog.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CancelExitAction extends Lambda implements Function1 {

    public static final CancelExitAction INSTANCE;

    public final void dismissDialog(@NotNull DialogInterface it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        it.dismiss();
    }

    @Override
    public Object invoke(Object o) {
        dismissDialog((DialogInterface) o);
        return Unit.INSTANCE;
    }

    CancelExitAction() {
        // The 1 passed up is the function's arity: it takes one argument.
        super(1);
    }

    static {
        CancelExitAction instance = new CancelExitAction();
        INSTANCE = instance;
    }
}
