/*
 * Base presenter for the one-to-one call screen, tying the activity to its view model. If the call
 * is ready, start creates the floating window, picks a layout for video calls and requests
 * permissions, then answers or places the call, or hangs up on denial. It then subscribes to
 * finish events for the activity's lifecycle and finally calls the subclass's onViewReady.
 * answerCall and rejectCall attach or detach the view model's call listener and hide or show the
 * floating window.
 */
package com.syvonix.finovideochat.widget.singlecall2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochat.util.PermissionUtils;
import com.syvonix.finovideochat.activity.SingleCallActivity;
import com.syvonix.finovideochat.model.FinishSingleCallActivityEvent;
import com.syvonix.finovideochat.model.IFinCall;
import com.syvonix.finovideochat.model.SingleCall;
import com.syvonix.finovideochat.viewmodel.SingleCallViewModel;
import com.syvonix.finovideochat.widget.manager.CallFloatingManager;
import com.syvonix.finovideochat.widget.manager.VideoLayoutManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.call.VideoLayoutConfiguration;

public abstract class SingleCallPresenter {
    @NotNull
    private final SingleCallActivity activity;
    @NotNull
    private final SingleCallViewModel viewModel;

    public SingleCallPresenter(@NotNull SingleCallActivity activity, @NotNull SingleCallViewModel callViewModel) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(callViewModel, "callViewModel");
        this.activity = activity;
        this.viewModel = callViewModel;
    }

    public abstract void onViewReady();

    @SuppressLint(value={"CheckResult"})
    public void start() {
        IMXCall call = this.viewModel.getCall();
        // Any other state, or no call at all, skips the window and permission setup, but the
        // finish subscription and onViewReady below still run.
        if (Intrinsics.areEqual((Object)(call != null ? call.getCallState() : null), (Object)IMXCall.CALL_STATE_READY)) {
            CallFloatingManager.INSTANCE.createFloatingWindow((Activity)this.activity, (IFinCall)new SingleCall(this.viewModel.getCall()));
            // A holder lets the local callback class read the layout chosen here. It stays null
            // for voice calls, and null is then what launchIncomingCall or placeCall receives.
            final Ref.ObjectRef<VideoLayoutConfiguration> layoutRef = new Ref.ObjectRef<VideoLayoutConfiguration>();
            layoutRef.element = (VideoLayoutConfiguration)null;
            IMXCall videoCall = this.viewModel.getCall();
            // Only video calls get a layout configuration
            if (Intrinsics.areEqual(videoCall != null ? Boolean.valueOf(videoCall.isVideo()) : null, Boolean.valueOf(true))) {
                layoutRef.element = VideoLayoutManager.INSTANCE.getLayoutConfig();
            }
            // Runs once the permissions are granted: answers an incoming call or places an outgoing one
            final class LaunchCallAction extends Lambda implements Function0 {
                LaunchCallAction() {
                    super(0);
                }

                public final void launchOrPlace() {
                    // The call is read again when the callback runs rather than captured here, so
                    // it reflects the view model at that moment. A null call then means nothing is
                    // launched.
                    IMXCall current = SingleCallPresenter.this.getViewModel().getCall();
                    // Only a call that reports itself incoming is answered. Every other call is
                    // placed as outgoing.
                    if (Intrinsics.areEqual(current != null ? Boolean.valueOf(current.isIncoming()) : null, Boolean.valueOf(true))) {
                        IMXCall incoming = SingleCallPresenter.this.getViewModel().getCall();
                        if (incoming != null) {
                            incoming.launchIncomingCall((VideoLayoutConfiguration)layoutRef.element);
                        }
                    } else {
                        IMXCall outgoing = SingleCallPresenter.this.getViewModel().getCall();
                        if (outgoing != null) {
                            outgoing.placeCall((VideoLayoutConfiguration)layoutRef.element);
                        }
                    }
                }

                @Override
                public Object invoke() {
                    this.launchOrPlace();
                    return Unit.INSTANCE;
                }
            }
            Function0<Unit> onGranted = (Function0)new LaunchCallAction();
            // Runs when the permissions are denied
            final class HangupAction extends Lambda implements Function0 {
                HangupAction() {
                    super(0);
                }

                public final void hangupCall() {
                    IMXCall current = SingleCallPresenter.this.getViewModel().getCall();
                    if (current != null) {
                        current.hangup("\u5e94\u7528\u6743\u9650\u4e0d\u8db3");
                    }
                }

                @Override
                public Object invoke() {
                    this.hangupCall();
                    return Unit.INSTANCE;
                }
            }
            Function0<Unit> onDenied = (Function0)new HangupAction();
            IMXCall permissionCall = this.viewModel.getCall();
            String[] permissions;
            // Video calls need microphone and camera, voice calls only the microphone, so a camera
            // refusal can never hang up a voice call.
            if (Intrinsics.areEqual(permissionCall != null ? Boolean.valueOf(permissionCall.isVideo()) : null, Boolean.valueOf(true))) {
                permissions = new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
            } else {
                permissions = new String[]{"android.permission.RECORD_AUDIO"};
            }
            // onGranted launches or places the call and onDenied hangs it up. The permission list
            // is passed as a copy of the array built above.
            PermissionUtils.requestPermissions((Activity)this.activity, Arrays.copyOf(permissions, permissions.length), onGranted, null, null, onDenied, 12, null);
        }
        // Filtering before the cast means other bus events are dropped instead of failing the
        // cast.
        Observable observable = RxBus.instance.getBus().filter(FinishEventFilter.INSTANCE).cast(FinishSingleCallActivityEvent.class);
        // Close the screen when a finish event arrives for this call
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(observable, (com.trello.rxlifecycle2.LifecycleProvider)this.activity).subscribe((Consumer)new Consumer() {
            public final void handleEvent(FinishSingleCallActivityEvent finishSingleCallActivityEvent) {
                String callId = finishSingleCallActivityEvent.getCallId();
                IMXCall current = SingleCallPresenter.this.getViewModel().getCall();
                // Events for other calls are ignored. If the view model has no call, only an event
                // whose call id is also null matches and closes the screen.
                if (Intrinsics.areEqual((Object)callId, current != null ? (Object)current.getCallId() : null)) {
                    SingleCallPresenter.this.getActivity().finish();
                }
            }

            @Override
            public void accept(Object object) {
                this.handleEvent((FinishSingleCallActivityEvent)object);
            }
        }, (Consumer)ErrorLogger.INSTANCE);
        // Runs last, after the call setup and the finish subscription are in place.
        this.onViewReady();
    }

    @SuppressLint(value={"NewApi"})
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Every activity result is handed to CallFloatingManager unfiltered. The request code is
        // not checked here.
        CallFloatingManager.INSTANCE.onActivityResult((Activity)this.activity, requestCode, resultCode, intent);
    }

    public void onResume() {
    }

    @SuppressLint(value={"CheckResult"})
    public void answerCall() {
        // The listener is attached before the floating window is hidden. rejectCall undoes both in
        // the same order.
        this.viewModel.addCallListener();
        CallFloatingManager.INSTANCE.hideFloatingWindow((IFinCall)new SingleCall(this.viewModel.getCall()));
    }

    public void onDestroy() {
    }

    public final void onCancel() {
    }

    @SuppressLint(value={"CheckResult"})
    public void rejectCall() {
        this.viewModel.removeCallListener();
        // The window is shown with this activity as its Context, and a fresh SingleCall wrapper is
        // built around the view model's current call each time.
        CallFloatingManager.INSTANCE.showFloatingWindow((Context)this.activity, (IFinCall)new SingleCall(this.viewModel.getCall()));
    }

    @NotNull
    public final SingleCallActivity getActivity() {
        return this.activity;
    }

    @NotNull
    protected final SingleCallViewModel getViewModel() {
        return this.viewModel;
    }
}
