package com.syvonix.finochat.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain tip: the text in a dialog with one button that closes it.
 */
public final class TipDialog {

    private TipDialog() {
    }

    public static void showTipDialog(Context context, CharSequence text) {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
