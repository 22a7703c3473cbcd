/*
 * Click handler whose invoke simply dismisses the dialog passed in, through dismissDialog.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object DismissDialogClick : (DialogInterface) -> Unit {
    fun dismissDialog(dialog: DialogInterface) = dialog.dismiss()
    override fun invoke(dialog: DialogInterface) = dismissDialog(dialog)
}
