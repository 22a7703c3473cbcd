package com.syvonix.lib.applet.device;

import android.app.Activity;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class ScreenApi extends ApiHandler {
    public static final Companion Companion = new Companion();

    public ScreenApi(@NotNull Activity mActivity) {
        super(mActivity);
    }

    private final void setScreenBrightness(JSONObject param, PluginCallback callback) {
    }

    private final void getScreenBrightness(JSONObject param, PluginCallback callback) {
    }

    private final void setKeepScreenOn(JSONObject param, PluginCallback callback) {
    }

    private final void handleUserCaptureScreen(JSONObject param, PluginCallback callback) {
    }

    @Override
    public void handleEvent(@NotNull String event, @NotNull JSONObject param, @NotNull PluginCallback callback) {
        // The switch on hashCode only narrows the candidates; each case still checks equals, so a
        // different name that shares a hash falls through and returns without calling anything.
        switch (event.hashCode()) {
            case -1350947233:
                if (event.equals("setScreenBrightness")) {
                    setScreenBrightness(param, callback);
                    return;
                }
                return;
            case -1225644142:
                if (event.equals("setKeepScreenOn")) {
                    setKeepScreenOn(param, callback);
                    return;
                }
                return;
            case 192780627:
                if (event.equals("getScreenBrightness")) {
                    getScreenBrightness(param, callback);
                    return;
                }
                return;
            case 1819162920:
                // The event name is onUserCaptureScreen while the handler is
                // handleUserCaptureScreen, so renaming one side must keep this string unchanged.
                if (event.equals("onUserCaptureScreen")) {
                    handleUserCaptureScreen(param, callback);
                    return;
                }
                return;
            // Unknown events return without invoking the callback.
            default:
                return;
        }
    }

    @Override
    @NotNull
    public String[] getEvents() {
        // These names must match the strings checked in handleEvent; a name listed here but
        // missing there is accepted and then silently ignored.
        return new String[]{
                "setScreenBrightness",
                "getScreenBrightness",
                "setKeepScreenOn",
                "onUserCaptureScreen"
        };
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
