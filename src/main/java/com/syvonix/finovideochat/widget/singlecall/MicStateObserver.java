/*
 * Renders the stored mic flag onto the mic button, always passing true as the first argument.
 */
package com.syvonix.finovideochat.widget.singlecall;

import android.arch.lifecycle.Observer;

import com.syvonix.finovideochat.view.btn.MicBtn;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

final class MicStateObserver<T> implements Observer<Boolean> {

    final MicBtn micButton;

    MicStateObserver(MicBtn button) {
        this.micButton = button;
    }

    @Override
    public final void onChanged(@Nullable Boolean it) {
        MicBtn button = this.micButton;
        boolean enabled = true;
        // A null value throws, so the flag must only ever be set to non-null values.
        if (it == null) {
            Intrinsics.throwNpe();
        } else {
            button.updateMicIcon(enabled, it);
        }
    }
}
