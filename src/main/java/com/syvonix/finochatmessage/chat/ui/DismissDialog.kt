/*
 * Click handler that dismisses whatever dialog it is given; ForwardUnsupportedDialog uses it for
 * its acknowledge button.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object DismissDialog : (DialogInterface) -> Unit {
    fun dismissDialog(dialog: DialogInterface) = dialog.dismiss()
    override operator fun invoke(dialog: DialogInterface) = dismissDialog(dialog)
}
