/*
 * Provides one shared dialog button listener that cancels the dialog it is attached to.
 * MineFragment uses INSTANCE for the unbind confirmation's negative button.
 */
package com.syvonix.finochat.mine.view;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    CancelClickListener() {

    }

    static {
        INSTANCE = new CancelClickListener();
    }
}
