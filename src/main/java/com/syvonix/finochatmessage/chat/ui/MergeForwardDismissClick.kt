/*
 * Button handler for the merge-forward warning that dismisses the dialog it is given.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object MergeForwardDismissClick : (DialogInterface) -> Unit {
    fun dismissDialog(dialog: DialogInterface) = dialog.dismiss()
    override operator fun invoke(dialog: DialogInterface) = dismissDialog(dialog)
}
