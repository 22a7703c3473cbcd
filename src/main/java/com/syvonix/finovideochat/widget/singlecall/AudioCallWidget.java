/*
 * Builds the audio-call screen: finds its views, binds each to the view model's call, and in start
 * wires LiveData observers, click handlers and a call-state listener so the UI follows the call.
 * Data moves through the view model: the call listener and click handlers write call state, mic
 * and speaker values into its LiveData, and the observer classes read them to switch button rows
 * and icons. start registers observers before seeding the LiveData with the call's current state
 * and the device's mic and speaker settings, so the first values reach the views once the activity
 * is active. When the call connects, the stored mic and speaker choices are reapplied through
 * CallSoundsManager.
 */
package com.syvonix.finovideochat.widget.singlecall;

import android.arch.lifecycle.MutableLiveData;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finovideochat.R;
import com.syvonix.finovideochat.activity.SingleCallActivity;
import com.syvonix.finovideochat.view.AvatarView;
import com.syvonix.finovideochat.view.CallStatusText;
import com.syvonix.finovideochat.view.CalleeNameText;
import com.syvonix.finovideochat.view.btn.AnswerBtn;
import com.syvonix.finovideochat.view.btn.HangUpBtn;
import com.syvonix.finovideochat.view.btn.MicBtn;
import com.syvonix.finovideochat.view.btn.MinimizeBtn;
import com.syvonix.finovideochat.view.btn.RefuseBtn;
import com.syvonix.finovideochat.view.btn.SpeakerBtn;
import com.syvonix.finovideochat.viewmodel.SingleCallViewModel;
import com.syvonix.finovideochat.widget.singlecall2.SingleCallPresenter;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.call.CallSoundsManager;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.call.MXCallListener;

public final class AudioCallWidget extends SingleCallPresenter {
    private final RelativeLayout audioCallLayout;
    private final AvatarView avatarView;
    private final CalleeNameText calleeNameText;
    private final CallStatusText callStatusText;
    private final MinimizeBtn minimizeBtn;

    // on ready
    private final RelativeLayout onReadyBtnLayout;
    // on incoming
    private final RelativeLayout onIncomingBtnLayout;
    private final MicBtn micBtn;
    private final SpeakerBtn speakerBtn;
    private final HangUpBtn hangUpBtn;
    private final RefuseBtn refuseBtn;
    private final AnswerBtn answerBtn;

    public AudioCallWidget(@NotNull SingleCallActivity activity, @NotNull SingleCallViewModel callViewModel) {
        super(activity, callViewModel);
        audioCallLayout = (RelativeLayout) activity.findViewById(R.id.audioCallViewLayout);
        audioCallLayout.setVisibility(View.VISIBLE);
        minimizeBtn = (MinimizeBtn) activity.findViewById(R.id.audio_minimizeBtn);
        // Each view is bound to getCall() as it is at construction, which is null if no call has
        // been restored yet; onViewReady repeats these bindings.
        minimizeBtn.setCall(callViewModel.getCall());
        avatarView = (AvatarView) activity.findViewById(R.id.audio_avatar);
        avatarView.setCall(callViewModel.getCall());
        calleeNameText = (CalleeNameText) activity.findViewById(R.id.audio_calleeName);
        calleeNameText.bindCall(callViewModel.getCall());
        callStatusText = (CallStatusText) activity.findViewById(R.id.audio_callStatus);
        callStatusText.setCall(callViewModel.getCall());
        onReadyBtnLayout = (RelativeLayout) activity.findViewById(R.id.rl_audio_onReady_btn);
        onIncomingBtnLayout = (RelativeLayout) activity.findViewById(R.id.rl_audio_onIncoming_btn);
        micBtn = (MicBtn) activity.findViewById(R.id.audioMicBtn);
        micBtn.bindCall(callViewModel.getCall());
        speakerBtn = (SpeakerBtn) activity.findViewById(R.id.audioSpeakerBtn);
        speakerBtn.bindCall(callViewModel.getCall());
        hangUpBtn = (HangUpBtn) activity.findViewById(R.id.audioHangUpBtn);
        hangUpBtn.storeCall(callViewModel.getCall());
        refuseBtn = (RefuseBtn) activity.findViewById(R.id.audioRefuseBtn);
        refuseBtn.storeCall(callViewModel.getCall());
        answerBtn = (AnswerBtn) activity.findViewById(R.id.audioAnswerBtn);
        answerBtn.storeCall(callViewModel.getCall());
    }

    /**
     * Static accessor that the listener and observer classes in this package use to reach the
     * widget's view model.
     */
    public static final SingleCallViewModel viewModelOf(AudioCallWidget widget) {
        return widget.getViewModel();
    }


    @Override
    public void start() {
        super.start();
        // The avatar gets the roomId set by restoreCall; it is null if restoreCall did not
        // succeed.
        avatarView.setAvatarView(getViewModel().getRoomId());
        callStatusText.startUpdates();
        // Both row observers watch the same call-state LiveData, so each state change updates the
        // incoming row and the ready row together.
        getViewModel().getCallState().observe(getActivity(), new IncomingLayoutObserver(onIncomingBtnLayout, this));
        getViewModel().getCallState().observe(getActivity(), new ReadyLayoutObserver(onReadyBtnLayout, this));
        micBtn.setOnClickListener(new MicClickListener(micBtn, this));
        getViewModel().getMicMuted().observe(getActivity(), new MicStateObserver(micBtn));
        speakerBtn.setOnClickListener(new SpeakerClickListener(speakerBtn, this));
        getViewModel().getSpeakerOn().observe(getActivity(), new SpeakerStateObserver(speakerBtn));
        // The listener is only stored in the view model here; it reaches the call when
        // addCallListener is called.
        getViewModel().setCallListener(new MXCallListener() {
            public void onStateDidChange(@NotNull final String state) {
                Intrinsics.checkParameterIsNotNull(state, "state");
                // postValue allows this callback to run off the main thread, with observers
                // getting the value later on the main thread; the connected-state work below is
                // queued with runOnUiThread.
                AudioCallWidget.viewModelOf(AudioCallWidget.this).getCallState().postValue(state);
                AudioCallWidget.this.getActivity().runOnUiThread(new Runnable() {
                    public final void run() {
                        String newState = state;
                        // The hash switch only pre-filters; the equals check decides, and every
                        // other state does nothing.
                        switch (newState.hashCode()) {
                            case 1831632118:
                                if (newState.equals(IMXCall.CALL_STATE_CONNECTED)) {
                                    // once connected, apply the chosen mic and speaker settings after a short delay
                                    Observable.timer(500L, TimeUnit.MILLISECONDS).subscribe((Consumer) (new Consumer() {
                                        // Observable.timer emits once after 500 ms, by default on
                                        // RxJava's computation scheduler. The mic flag holds true
                                        // when the mic is on, so true becomes
                                        // setMicrophoneMute(false); both getValue results are
                                        // unboxed, which relies on start having seeded non-null
                                        // values.
                                        public final void onTimerTick(Long it) {
                                            CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().getSessionManager().getAppContext()).setMicrophoneMute(!AudioCallWidget.viewModelOf(AudioCallWidget.this).getMicMuted().getValue());
                                            CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().getSessionManager().getAppContext()).setCallSpeakerphoneOn(AudioCallWidget.viewModelOf(AudioCallWidget.this).getSpeakerOn().getValue());
                                        }

                                        @Override
                                        public void accept(Object value) {
                                            onTimerTick((Long) value);
                                        }
                                    }));
                                }
                            default:
                        }
                    }
                });
            }
        });
        MutableLiveData liveData = getViewModel().getCallState();
        IMXCall currentCall = getViewModel().getCall();
        // Seeds the call state from the call itself, or null when there is no call; the observers
        // registered above receive this value.
        liveData.setValue(currentCall != null ? currentCall.getCallState() : null);
        liveData = (MutableLiveData) getViewModel().getMicMuted();
        // The stored mic flag is the inverse of the mute setting: a muted microphone stores false,
        // an open one true.
        Boolean microphoneMute = CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().getSessionManager().getAppContext()).isMicrophoneMute();

        boolean micOn = !microphoneMute;

        liveData.setValue(micOn);

        MutableLiveData speakerData = (MutableLiveData) getViewModel().getSpeakerOn();

        // The speaker flag mirrors the device setting directly.
        speakerData.setValue(CallSoundsManager.getSharedInstance(ServiceLocator.getInstance().getSessionManager().getAppContext()).isSpeakerphoneOn());
    }


    @Override
    public void onViewReady() {
        // Rebinds every view to the view model's current call, which restoreCall may have changed
        // since the constructor bound them.
        minimizeBtn.setCall(getViewModel().getCall());
        avatarView.setCall(getViewModel().getCall());
        calleeNameText.bindCall(getViewModel().getCall());
        callStatusText.setCall(getViewModel().getCall());
        micBtn.bindCall(getViewModel().getCall());
        speakerBtn.bindCall(getViewModel().getCall());
        hangUpBtn.storeCall(getViewModel().getCall());
        refuseBtn.storeCall(getViewModel().getCall());
        answerBtn.storeCall(getViewModel().getCall());
    }


    @Override
    public void onResume() {
        super.onResume();
        callStatusText.stopUpdates();
    }
}
