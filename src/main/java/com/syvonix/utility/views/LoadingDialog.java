package com.syvonix.utility.views;

import android.app.Dialog;
import android.content.Context;

import com.syvonix.finochat.modules.custom.LoadingDialogKt;
import com.syvonix.finochat.modules.custom.LoadingView;

/**
 * Modal spinner with a message, for the time a request runs: show() before, dismiss() after.
 * Built from the same loading view as LoadingDialogKt.loadingDialog.
 */
public class LoadingDialog {
    private final Dialog dialog;
    private final LoadingView loadingView;

    public LoadingDialog(Context context, String message) {
        this.dialog = LoadingDialogKt.loadingDialog(context, message == null ? "" : message);
        this.loadingView = findLoadingView();
    }

    private LoadingView findLoadingView() {
        android.view.View content = dialog.findViewById(android.R.id.content);
        return content == null ? null : findIn(content);
    }

    private static LoadingView findIn(android.view.View view) {
        if (view instanceof LoadingView) {
            return (LoadingView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LoadingView found = findIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void show() {
        dialog.show();
    }

    /** Changes the message and shows the dialog. */
    public void showMessage(String message) {
        if (loadingView != null) {
            loadingView.setMessage(message == null ? "" : message);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }
}
