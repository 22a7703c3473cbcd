package com.syvonix.lib.applet.b.g;

import android.app.Activity;

import com.syvonix.lib.applet.b.ApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class VoiceApi extends ApiHandler {
    public static final Companion Companion = new Companion(null);

    public VoiceApi(@NotNull Activity mActivity) {
        super(mActivity);
        Intrinsics.checkParameterIsNotNull(mActivity, "mActivity");
    }

    private final void playVoice(JSONObject param, PluginCallback callback) {
    }

    private final void stopVoice(JSONObject param, PluginCallback callback) {
    }

    private final void pauseVoice(JSONObject param, PluginCallback callback) {
    }

    @Override
    public void handleEvent(@NotNull String event, @NotNull JSONObject param, @NotNull PluginCallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Dispatch switches on the string hash first. Each case still checks equals because
        // different strings can share a hash. An event with no matching case returns without
        // touching the callback, so the caller gets no reply.
        switch (event.hashCode()) {
            case -1885976994:
                if (event.equals("playVoice")) {
                    this.playVoice(param, callback);
                    return;
                }
                break;
            case 1621662288:
                if (event.equals("stopVoice")) {
                    this.stopVoice(param, callback);
                    return;
                }
                break;
            case -55634724:
                if (event.equals("pauseVoice")) {
                    this.pauseVoice(param, callback);
                    return;
                }
        }

    }

    @Override
    @NotNull
    public String[] getEvents() {
        // These names must match the equals checks in handleEvent exactly. A name listed here with
        // no matching case is accepted but silently ignored.
        return new String[]{"stopVoice", "playVoice", "pauseVoice"};
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
