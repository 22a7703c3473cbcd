/*
 * Dialog click handler that ignores the dialog and does nothing.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object NoOpDialogClick : (DialogInterface) -> Unit {
    fun handleClick(dialog: DialogInterface) = Unit
    override fun invoke(dialog: DialogInterface) = handleClick(dialog)
}
