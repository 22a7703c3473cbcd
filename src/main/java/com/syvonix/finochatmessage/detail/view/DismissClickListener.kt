/*
 * Dialog button listener that just dismisses the dialog, whatever button index it receives.
 */
package com.syvonix.finochatmessage.detail.view

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
