/*
 * Observer callback for a loading flag that shows or hides the given dialog through
 * toggleVisibility. The dialog may be null when the fragment had no context, and then every change
 * is ignored.
 */
package com.syvonix.finowork.poster;

import android.app.Dialog;

import com.syvonix.finochat.modules.custom.LoadingDialogKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LoadingObserver extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final void onLoadingChanged(Boolean loading) {
        Dialog dialog = (Dialog) this.dialog;
        if (dialog != null) {
            // A null loading value fails in this check rather than at unboxing.
            Intrinsics.checkExpressionValueIsNotNull(loading, "it");
            LoadingDialogKt.toggleVisibility(dialog, loading.booleanValue());
        }
    }

    public Unit invoke(Boolean value) {
        this.onLoadingChanged(value);
        return Unit.INSTANCE;
    }

    LoadingObserver(final Dialog dialog) {
        super(1);
        this.dialog = dialog;
    }

    final  Dialog dialog;
}
