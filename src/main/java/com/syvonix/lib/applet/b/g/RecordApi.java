/*
 * Records microphone audio as AAC in an MPEG-4 file in the applet's cache directory for the
 * startRecord and stopRecord events. The recorder field is shared: startRecord sets it only after
 * recording has begun, and stopRecord and onDestroy release and clear it, so one instance runs at
 * most one recording. Refusals and failures are answered with onStart, and success with onResult.
 */
package com.syvonix.lib.applet.b.g;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import com.syvonix.lib.applet.api.ServiceBridge;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public final class RecordApi extends ApiHandler {
    public static final Companion Companion = new Companion(null);

    public RecordApi(@NotNull Activity mActivity) {
        super(mActivity);
        Intrinsics.checkParameterIsNotNull(mActivity, "mActivity");
    }

    private MediaRecorder recorder;
    private File recordFile;

    /** Records from the microphone into a temp file of the applet; needs RECORD_AUDIO. */
    private final void startRecord(JSONObject param, PluginCallback callback) {
        Activity activity = (Activity) getContext();
        if (recorder != null
                || activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            callback.onStart();
            return;
        }
        String dir = activity instanceof ServiceBridge
                ? ((ServiceBridge) activity).getFileManager().getCacheDir(activity)
                : activity.getCacheDir().getAbsolutePath();
        // The name is unique per millisecond, e.g. tmp_1000.m4a.
        recordFile = new File(dir, "tmp_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output, prepare, start. A call
        // out of order throws IllegalStateException, which the RuntimeException branch catches.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // The recorder field is still null here, so a later startRecord is not blocked.
            mediaRecorder.release();
            recordFile = null;
            callback.onStart();
            return;
        }
        recorder = mediaRecorder;
        callback.onResult(new JSONObject());
    }

    /** Ends the recording and answers with its temp file path. */
    private final void stopRecord(JSONObject param, PluginCallback callback) {
        if (recorder == null) {
            callback.onStart();
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, e.g. when it comes
            // right after start; the recorder is still released so the next start can run.
            recorder.stop();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            callback.onStart();
            return;
        }
        recorder.release();
        recorder = null;
        JSONObject result = new JSONObject();
        try {
            result.put("tempFilePath", "finfile://" + recordFile.getName());
        } catch (JSONException ignored) {
        }
        callback.onResult(result);
    }

    @Override
    public void onDestroy() {
        // Releases without calling stop, and no callback is answered.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void handleEvent(@NotNull String event, @NotNull JSONObject param, @NotNull PluginCallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Dispatches on hashCode and then equals, so a name that only collides on its hash is
        // still rejected; an unknown event returns without calling the callback.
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
