/*
 * Ignores every click; setting it still makes the view clickable.
 */
package com.syvonix.finochat.conversation.roomlist

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) { }
}
