/*
 * Builds a cancellable loading dialog: a LoadingView carrying the message sits 100 dp square in
 * the centre of a frame that fills the dialog window, and the window's own background is removed.
 * toggleVisibility shows or dismisses such a dialog from a single flag.
 */
package com.syvonix.finochat.modules.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.syvonix.finochat.sdkcommon.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

public final class LoadingDialogKt {
    @NotNull
    public static final Dialog loadingDialog(@NotNull Context context, @NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(context, "$this$loadingDialog");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Dialog dialog = new Dialog(context);
        LoadingView loadingView = new LoadingView(context);
        loadingView.setMessage(msg);
        loadingView.setBackgroundResource(R.drawable.fc_util_shape_dialog_loading);
        FrameLayout layout = new FrameLayout(dialog.getContext());
        // dip converts 100 dp to pixels for the context's screen density.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DimensionsKt.dip(context, 100), DimensionsKt.dip(context, 100));
        param.gravity = Gravity.CENTER;
        layout.addView(loadingView, param);
        // The frame fills the dialog window and centers the spinner.
        ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(layout, ll);
        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing the window background leaves only the loading view's drawable visible; the
            // null check covers a dialog that has no window.
            window.setBackgroundDrawable(null);
        }
        // The back key cancels the dialog, but taps outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // Default-argument bridge: bit 1 of mask selects an empty message.
    public static Dialog loadingDialog$default(Context context, String msg, int mask, Object marker) {
        if ((mask & 1) != 0) {
            // With bit 1 set the msg argument is ignored and an empty message is shown.
            msg = "";
        }
        return loadingDialog(context, msg);
    }

    public static final void toggleVisibility(@NotNull Dialog dialog, boolean visible) {
        Intrinsics.checkParameterIsNotNull(dialog, "$this$toggleVisibility");
        if (visible) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }
}
