package com.syvonix.finoapplet.service.impl;

import com.syvonix.utility.views.LoadingDialog;

import kotlin.jvm.internal.Ref;

import io.reactivex.functions.Action;

/**
 * Runs on dispose or completion; reads the ref at that time because the dialog may never have been created.
 */
final class DismissDialogAction implements Action {
    final Ref.ObjectRef dialogRef;

    DismissDialogAction(Ref.ObjectRef dialogRef) {
        this.dialogRef = dialogRef;
    }

    @Override
    public final void run() {
        LoadingDialog dialog = (LoadingDialog) dialogRef.element;
        if (dialog != null) {
            dialog.dismiss();
        }

    }
}
