/*
 * Flips the speakerphone on each click and stores the new setting in the view model for
 * SpeakerStateObserver to render.
 */
package com.syvonix.finovideochat.widget.singlecall;

import android.arch.lifecycle.MutableLiveData;
import android.view.View;

import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finovideochat.view.btn.SpeakerBtn;

import org.gallarel.androidsdk.call.CallSoundsManager;

final class SpeakerClickListener implements View.OnClickListener {


    final SpeakerBtn speakerButton;

    final AudioCallWidget widget;

    SpeakerClickListener(SpeakerBtn button, AudioCallWidget widget) {


        this.speakerButton = button;
        this.widget = widget;
    }

    @Override
    public final void onClick(View it) {
        boolean speakerOn;
        // The current setting is read through the app context and written through the button's
        // context. Example: speaker on becomes off and false is stored.
        if (CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().getSessionManager().getAppContext()).isSpeakerphoneOn()) {
            CallSoundsManager.getSharedInstance(speakerButton.getContext()).setCallSpeakerphoneOn(false);
            speakerOn = false;
        } else {
            CallSoundsManager.getSharedInstance(speakerButton.getContext()).setCallSpeakerphoneOn(true);
            speakerOn = true;
        }

        MutableLiveData<Boolean> speakerState = AudioCallWidget.viewModelOf(SpeakerClickListener.this.widget).getSpeakerOn();
        // setValue needs the main thread, which click callbacks run on.
        speakerState.setValue(Boolean.valueOf(speakerOn));

    }
}
