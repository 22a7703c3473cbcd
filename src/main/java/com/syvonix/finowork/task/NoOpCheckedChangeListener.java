/*
 * Holds one shared checked-change listener whose callback does nothing, for a CompoundButton that
 * should react to no toggle.
 */
package com.syvonix.finowork.task;

import android.widget.CompoundButton;

final class NoOpCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public static final NoOpCheckedChangeListener instance = new NoOpCheckedChangeListener();

    @Override
    public final void onCheckedChanged(CompoundButton $noName_0, boolean $noName_1) {
    }
}
