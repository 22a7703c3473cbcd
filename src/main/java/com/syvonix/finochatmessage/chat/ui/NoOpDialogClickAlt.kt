/*
 * Another do-nothing dialog click handler; invoking it returns Unit and leaves the dialog
 * untouched.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object NoOpDialogClickAlt : (DialogInterface) -> Unit {
    fun handleClick(dialog: DialogInterface) = Unit
    override operator fun invoke(dialog: DialogInterface) = handleClick(dialog)
}
