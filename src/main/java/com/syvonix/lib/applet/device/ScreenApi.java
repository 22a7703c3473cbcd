/*
 * Exposes window-level screen controls to a page through the ApiHandler event scheme. handleEvent
 * maps an event name to one of four private handlers, and each handler reports back through the
 * PluginCallback. Brightness and keep-screen-on change only the host Activity's window attributes
 * and flags, not the system setting. The screenshot hook keeps one ContentObserver in
 * captureObserver, which the registering handler and onDestroy share; onDestroy must run to
 * unregister it. Rejected input is signalled by onStart with no onResult.
 */
package com.syvonix.lib.applet.device;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenApi extends ApiHandler {
    public static final Companion Companion = new Companion();

    public ScreenApi(@NotNull Activity mActivity) {
        super(mActivity);
    }

    /**
     * At most one observer is registered at a time; the field is null when none is.
     */
    private ContentObserver captureObserver;

    /** Brightness of this page's window, "value" from 0 to 1. */
    private final void setScreenBrightness(JSONObject param, PluginCallback callback) {
        // A missing or non-numeric "value" yields the NaN default, so it fails the range check
        // below; for example, 0.5 passes and is applied to the window as 0.5f.
        double value = param.optDouble("value", Double.NaN);
        if (Double.isNaN(value) || value < 0 || value > 1) {
            // Out-of-range input ends with onStart only, and no result object is sent.
            callback.onStart();
            return;
        }
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = (float) value;
        // Writing the attributes back onto the window is the step that applies the new brightness.
        activity.getWindow().setAttributes(attributes);
        callback.onResult(new JSONObject());
    }

    /** The window's own brightness, or the system setting while the window follows it. */
    private final void getScreenBrightness(JSONObject param, PluginCallback callback) {
        Activity activity = (Activity) getContext();
        float value = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means the window follows the system brightness, so the system
        // setting is read instead and scaled from 0..255 to 0..1; for example, 128 gives about
        // 0.502, and 255 is used when the setting is absent.
        if (value < 0) {
            value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("value", (double) value);
        } catch (JSONException ignored) {
        }
        callback.onResult(result);
    }

    private final void setKeepScreenOn(JSONObject param, PluginCallback callback) {
        // The key must be present; its value is then read with optBoolean, so any value it cannot
        // read as true clears the flag.
        if (!param.has("keepScreenOn")) {
            callback.onStart();
            return;
        }
        Activity activity = (Activity) getContext();
        if (param.optBoolean("keepScreenOn")) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        callback.onResult(new JSONObject());
    }

    /** Tells the page each time a new picture lands in the media store (a screenshot taken). */
    private final void handleUserCaptureScreen(JSONObject param, final PluginCallback callback) {
        // Unregistering first keeps a single observer, and each new call replaces the callback
        // from earlier calls.
        if (captureObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(captureObserver);
        }
        // The main-looper handler makes onChange run on the main thread.
        captureObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                callback.onResult(new JSONObject());
            }
        };
        // Because descendants are included, any change under the external images URI fires the
        // callback, not only a screenshot, once per change notification.
        getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, captureObserver);
    }

    @Override
    public void onDestroy() {
        // Nulling the field lets a later onUserCaptureScreen register afresh without unregistering
        // a stale observer.
        if (captureObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(captureObserver);
            captureObserver = null;
        }
    }

    @Override
    public void handleEvent(@NotNull String event, @NotNull JSONObject param, @NotNull PluginCallback callback) {
        // The string hash picks the case and equals confirms the name, so an unrelated name with
        // the same hash falls through; unknown events return without touching the callback.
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
                if (event.equals("onUserCaptureScreen")) {
                    handleUserCaptureScreen(param, callback);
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
        // Lists the same four names that handleEvent accepts.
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
