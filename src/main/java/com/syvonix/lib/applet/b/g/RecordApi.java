package com.syvonix.lib.applet.b.g;

import android.app.Activity;

import com.syvonix.lib.applet.b.ApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class RecordApi extends ApiHandler {
    public static final Companion Companion = new Companion(null);

    public RecordApi(@NotNull Activity mActivity) {
        super(mActivity);
        Intrinsics.checkParameterIsNotNull(mActivity, "mActivity");
    }

    private final void startRecord(JSONObject param, PluginCallback callback) {

    }

    private final void stopRecord(JSONObject param, PluginCallback callback) {
    }

    @Override
    public void handleEvent(@NotNull String event, @NotNull JSONObject param, @NotNull PluginCallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The hash picks a case, and equals confirms the exact name, since two strings can share a
        // hash. Any other event falls through and returns without invoking the callback.
        switch (event.hashCode()) {
            case -1909077165:
                if (event.equals("startRecord")) {
                    this.startRecord(param, callback);
                    return;
                }
                break;
            case -1391995149:
                if (event.equals("stopRecord")) {
                    this.stopRecord(param, callback);
                    return;
                }
        }

    }

    @Override
    @NotNull
    public String[] getEvents() {
        // Must stay in step with the case labels in handleEvent. Names added here without a
        // matching case will be routed here and silently dropped.
        return new String[]{"startRecord", "stopRecord"};
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
