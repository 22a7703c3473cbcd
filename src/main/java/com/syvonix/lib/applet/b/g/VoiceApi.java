/*
 * Plays, pauses and stops one audio file at a time for the playVoice, pauseVoice and stopVoice
 * events. The player and playingPath fields are shared: playVoice fills them after a successful
 * prepare, releasePlayer clears both together, and pauseVoice leaves them in place so a later
 * playVoice of the same path resumes. playVoice answers only when playback completes, while
 * stopVoice and pauseVoice answer at once.
 */
package com.syvonix.lib.applet.b.g;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ServiceBridge;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.interfaces.PluginCallback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public final class VoiceApi extends ApiHandler {
    public static final Companion Companion = new Companion(null);

    public VoiceApi(@NotNull Activity mActivity) {
        super(mActivity);
        Intrinsics.checkParameterIsNotNull(mActivity, "mActivity");
    }

    private MediaPlayer player;
    private String playingPath;

    /**
     * Plays a voice file ("finfile://" temp path of the applet or a plain path); a paused one
     * resumes. Answers once playing has ended.
     */
    private final void playVoice(JSONObject param, final PluginCallback callback) {
        // optString returns "" for a missing filePath, and resolve turns that into null, so both
        // cases fail with onStart.
        String path = resolve(param.optString("filePath"));
        if (TextUtils.isEmpty(path)) {
            callback.onStart();
            return;
        }
        if (player != null && path.equals(playingPath)) {
            // The listener is replaced so the latest caller receives the completion result;
            // nothing is answered now.
            player.setOnCompletionListener(mp -> finishPlaying(callback));
            player.start();
            return;
        }
        // Any other loaded file is released first, and its pending completion listener goes with
        // it.
        releasePlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare is synchronous, so a missing or unreadable file fails here and is reported
            // through onStart.
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            callback.onStart();
            return;
        }
        player = mediaPlayer;
        playingPath = path;
        mediaPlayer.setOnCompletionListener(mp -> finishPlaying(callback));
        mediaPlayer.start();
    }

    private void finishPlaying(PluginCallback callback) {
        // Because the player is released on completion, playing the same path again prepares it
        // from the start instead of resuming.
        releasePlayer();
        callback.onResult(new JSONObject());
    }

    private final void stopVoice(JSONObject param, PluginCallback callback) {
        // Answers with an empty result even when nothing was playing.
        releasePlayer();
        callback.onResult(new JSONObject());
    }

    private final void pauseVoice(JSONObject param, PluginCallback callback) {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        callback.onResult(new JSONObject());
    }

    private String resolve(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (filePath.startsWith("finfile://")) {
            Activity activity = (Activity) getContext();
            String dir = activity instanceof ServiceBridge
                    ? ((ServiceBridge) activity).getFileManager().getCacheDir(activity)
                    : activity.getCacheDir().getAbsolutePath();
            return new File(dir, filePath.substring("finfile://".length())).getAbsolutePath();
        }
        return filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath;
    }

    /**
     * Does nothing when player is null, e.g. for stopVoice before any play.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            playingPath = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
    }

    @Override
    public void handleEvent(@NotNull String event, @NotNull JSONObject param, @NotNull PluginCallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Uses the same hashCode-then-equals dispatch as RecordApi; an unknown event gets no
        // callback.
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
