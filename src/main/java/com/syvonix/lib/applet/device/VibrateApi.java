/*
 * Gives the page two fixed-length vibrations. handleEvent routes each name to vibrateShort or
 * vibrateLong, which differ only in the duration passed to vibrate: 15 ms or 400 ms. Neither
 * handler reads the param object. A missing vibrator is reported by onStart without a result.
 */
package com.syvonix.lib.applet.device;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class VibrateApi extends ApiHandler {
    public static final Companion Companion = new Companion();

    public VibrateApi(@NotNull Activity mActivity) {
        super(mActivity);
    }

    private final void vibrateShort(JSONObject param, PluginCallback callback) {
        vibrate(15L, callback);
    }

    private final void vibrateLong(JSONObject param, PluginCallback callback) {
        vibrate(400L, callback);
    }

    /**
     * The result is sent right after the vibration is requested, not when it ends. A null service
     * or a device without a vibrator ends with onStart only.
     */
    private void vibrate(long millis, PluginCallback callback) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            callback.onStart();
            return;
        }
        vibrator.vibrate(millis);
        callback.onResult(new JSONObject());
    }

    @Override
    public void handleEvent(@NotNull String event, @NotNull JSONObject param, @NotNull PluginCallback callback) {
        // The hash selects the case and equals guards against collisions; any other name is
        // ignored with no callback.
        switch (event.hashCode()) {
            case -1360764789:
                if (event.equals("vibrateLong")) {
                    vibrateLong(param, callback);
                    return;
                }
                return;
            case 772222029:
                if (event.equals("vibrateShort")) {
                    vibrateShort(param, callback);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    @NotNull
    public String[] getEvents() {
        return new String[]{
                "vibrateShort",
                "vibrateLong"
        };
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
