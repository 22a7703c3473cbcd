/*
 * Passes each stored speaker flag to the speaker button's setSpeakerState.
 */
package com.syvonix.finovideochat.widget.singlecall;

import android.arch.lifecycle.Observer;

import com.syvonix.finovideochat.view.btn.SpeakerBtn;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

final class SpeakerStateObserver<T> implements Observer<Boolean> {

    final SpeakerBtn speakerButton;

    SpeakerStateObserver(SpeakerBtn button) {
        this.speakerButton = button;
    }

    @Override
    public final void onChanged(@Nullable Boolean it) {
        SpeakerBtn button = this.speakerButton;
        // A null flag throws a NullPointerException instead of updating the button, so only
        // non-null values may be set.
        if (it == null) {
            Intrinsics.throwNpe();
        } else {
            button.setSpeakerState(it);
        }
    }
}
