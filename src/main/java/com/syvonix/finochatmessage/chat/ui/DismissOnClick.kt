/*
 * Passing this object as a dialog button action dismisses that dialog when pressed.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object DismissOnClick : (DialogInterface) -> Unit {
    fun dismissDialog(dialog: DialogInterface) = dialog.dismiss()
    override operator fun invoke(dialog: DialogInterface) = dismissDialog(dialog)
}
