/*
 * Runnable that dismisses the PopupWindow it holds whenever it is run.
 */
package com.syvonix.finochatmessage.chat.ui

import android.widget.PopupWindow

internal class DismissPopupRunnable(val window: PopupWindow) : Runnable {
    override fun run() {
        window.dismiss()
    }
}
