/*
 * Marks every long press as handled by returning true, with no other effect.
 */
package com.syvonix.finochat.conversation.roomlist

import android.view.View

internal object ConsumeLongClickListener: View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }

}
