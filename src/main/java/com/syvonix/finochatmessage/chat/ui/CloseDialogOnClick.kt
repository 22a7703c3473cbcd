/*
 * A reusable click handler that dismisses the dialog it receives; invoke and dismissDialog do the
 * same thing.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object CloseDialogOnClick : (DialogInterface) -> Unit {
    fun dismissDialog(dialog: DialogInterface) = dialog.dismiss()
    override operator fun invoke(dialog: DialogInterface) = dismissDialog(dialog)
}
