/*
 * A long-click listener that does nothing except return true, which tells Android the long press
 * was consumed; it is shared as one instance for invitation rows.
 */
package com.syvonix.finochat.conversation.roomlist;

import android.view.View;

final class EmptyLongClickListener implements View.OnLongClickListener {

    public static final EmptyLongClickListener INSTANCE = new EmptyLongClickListener();

    EmptyLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View it) {
        return true;
    }

}
