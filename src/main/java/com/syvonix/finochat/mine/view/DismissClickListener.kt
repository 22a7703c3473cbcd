/*
 * Shared dialog button listener whose only action is closing the dialog that was clicked.
 */
package com.syvonix.finochat.mine.view

import android.content.DialogInterface

internal object DismissClickListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
