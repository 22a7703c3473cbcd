/*
 * A click listener that does nothing, shared as one instance; invitation rows install it so that
 * tapping the row itself has no effect.
 */
package com.syvonix.finochat.conversation.roomlist;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    EmptyClickListener() {
    }

    @Override
    public final void onClick(View it) {
    }

}
