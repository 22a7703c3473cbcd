package com.syvonix.finochatmessage.detail.view

import android.content.DialogInterface

/**
 * No-op dialog callback, for callers that require a handler.
 */
internal object EmptyDialogHandler : Function1<DialogInterface, Unit> {

    override fun invoke(it: DialogInterface) {
        // Nothing to do when the dialog is dismissed.
    }
}
