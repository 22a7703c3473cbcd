/*
 * Plays the call sounds through the shared CallSoundsManager and records in a static field which
 * looping tone was last started, so that tone can be resumed. playRing and playRingback take audio
 * focus, start their tone and set the state. stopRinging stops all sounds, gives back focus and
 * clears the state. restoreRinging restarts the tone the state names, using the session manager's
 * application context. The busy and call-end tones report through the caller's listener and leave
 * the state alone.
 */
package com.syvonix.finovideochat.widget.manager;

import android.content.Context;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finovideochat.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.call.CallSoundsManager;

public final class CallSoundPlayer {
    // 0 = silent, 1 = incoming ring, 2 = outgoing ringback
    private static int state;

    /**
     * State 0, or any value other than 1 or 2, plays nothing. State 1 replays the ring and 2 the
     * ringback, and each of those sets the state again to the same value.
     */
    public static final void restoreRinging() {
        switch (state) {
            default: {
                break;
            }
            case 2: {
                // The Context is fetched here rather than passed in, so callers need no Context of
                // their own. Each check throws if the locator, session manager or context is null.
                ServiceLocator serviceFactory = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull((Object)serviceFactory, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = serviceFactory.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull((Object)sessionManager, "ServiceFactory.getInstance().sessionManager");
                Context context = sessionManager.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull((Object)context, "ServiceFactory.getInstan\u2026anager.applicationContext");
                CallSoundPlayer.playRingback(context);
                break;
            }
            case 1: {
                ServiceLocator serviceFactory = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull((Object)serviceFactory, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = serviceFactory.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull((Object)sessionManager, "ServiceFactory.getInstance().sessionManager");
                Context context = sessionManager.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull((Object)context, "ServiceFactory.getInstan\u2026anager.applicationContext");
                CallSoundPlayer.playRing(context);
                break;
            }
        }
    }

    public static final void playRingback(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Focus is requested before the tone starts and is only given back by stopRinging, so each
        // start should be paired with a stop.
        CallSoundsManager.getSharedInstance(context).requestAudioFocus();
        CallSoundsManager.getSharedInstance(context).startRinging(R.raw.ringback, "ringback.ogg");
        state = 2;
    }

    public static final void playBusyTone(@NotNull Context context, @NotNull CallSoundsManager.OnMediaListener onMediaListener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onMediaListener, "listener");
        // Unlike the ringing tones, this neither requests audio focus nor changes state, so a
        // later restoreRinging still resumes the earlier ring.
        CallSoundsManager.getSharedInstance(context).startSound(R.raw.busy, false, onMediaListener);
    }

    public static final void playRing(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        CallSoundsManager.getSharedInstance(context).requestAudioFocus();
        CallSoundsManager.getSharedInstance(context).startRinging(R.raw.ring, "ring.ogg");
        state = 1;
    }

    public static final void playCallEndTone(@NotNull Context context, @NotNull CallSoundsManager.OnMediaListener onMediaListener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onMediaListener, "listener");
        CallSoundsManager.getSharedInstance(context).startSound(R.raw.callend, false, onMediaListener);
    }

    public static final void stopRinging(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Sounds stop before focus is released. Resetting the state means a restoreRinging
        // afterwards plays nothing.
        CallSoundsManager.getSharedInstance(context).stopSounds();
        CallSoundsManager.getSharedInstance(context).releaseAudioFocus();
        state = 0;
    }
}
