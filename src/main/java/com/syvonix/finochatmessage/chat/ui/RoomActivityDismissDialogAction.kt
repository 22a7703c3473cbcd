/*
 * Function object that dismisses whichever dialog it is given when invoked.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

private object RoomActivityDismissDialogAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
