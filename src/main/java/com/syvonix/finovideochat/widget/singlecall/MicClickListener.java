/*
 * Toggles the microphone mute setting on each click and records the result in the view model's mic
 * flag for MicStateObserver to render.
 */
package com.syvonix.finovideochat.widget.singlecall;

import android.arch.lifecycle.MutableLiveData;
import android.view.View;

import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finovideochat.view.btn.MicBtn;

import org.gallarel.androidsdk.call.CallSoundsManager;

final class MicClickListener implements View.OnClickListener {

    final MicBtn micButton;

    final AudioCallWidget widget;

    MicClickListener(MicBtn button, AudioCallWidget widget) {
        this.micButton = button;
        this.widget = widget;
    }

    @Override
    public final void onClick(View it) {
        MutableLiveData<Boolean> micState;
        boolean micOn;
        // Example: a muted mic is unmuted and true is stored; an open mic is muted and false is
        // stored, so the flag means the mic is on.
        if (CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().getSessionManager().getAppContext()).isMicrophoneMute()) {
            CallSoundsManager.getSharedInstance(micButton.getContext()).setMicrophoneMute(false);
            micState = AudioCallWidget.viewModelOf(MicClickListener.this.widget).getMicMuted();
            micOn = true;
        } else {
            CallSoundsManager.getSharedInstance(micButton.getContext()).setMicrophoneMute(true);

            micState = AudioCallWidget.viewModelOf(MicClickListener.this.widget).getMicMuted();
            micOn = false;
        }

        // setValue requires the main thread, which click callbacks run on.
        micState.setValue(micOn);

    }

}
