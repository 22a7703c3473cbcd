// Stand-in for the Matrix client SDK's CallSoundsManager: only the members this project calls.
package org.gallarel.androidsdk.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/** Plays the call sounds (ring, ringback, busy, end) and handles speaker, mute and audio focus. */
public class CallSoundsManager {
    /** Told how a played sound goes. */
    public interface OnMediaListener {
        void onMediaReadyToPlay();

        void onMediaPlay();

        void onMediaCompleted();
    }

    private static CallSoundsManager sInstance;

    private final Context mContext;
    private MediaPlayer mPlayer;
    private boolean mIsFocusGranted;

    public static synchronized CallSoundsManager getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new CallSoundsManager(appContext);
        }
        return sInstance;
    }

    private CallSoundsManager(Context context) {
        mContext = context;
    }

    private AudioManager audioManager() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void startRinging(int resId, String filename) {
        play(resId, true, null);
    }

    public void startSound(int resId, boolean isLooping, OnMediaListener listener) {
        play(resId, isLooping, listener);
    }

    private void play(int resId, boolean looping, OnMediaListener listener) {
        stopSounds();
        mPlayer = MediaPlayer.create(mContext, resId);
        if (mPlayer == null) {
            if (listener != null) {
                listener.onMediaCompleted();
            }
            return;
        }
        if (listener != null) {
            listener.onMediaReadyToPlay();
        }
        mPlayer.setLooping(looping);
        mPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onMediaCompleted();
            }
        });
        mPlayer.start();
        if (listener != null) {
            listener.onMediaPlay();
        }
    }

    public void stopSounds() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void requestAudioFocus() {
        if (!mIsFocusGranted) {
            mIsFocusGranted = audioManager().requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public void releaseAudioFocus() {
        if (mIsFocusGranted) {
            audioManager().abandonAudioFocus(null);
            mIsFocusGranted = false;
        }
    }

    public boolean isSpeakerphoneOn() {
        return audioManager().isSpeakerphoneOn();
    }

    public void setCallSpeakerphoneOn(boolean isOn) {
        audioManager().setSpeakerphoneOn(isOn);
    }

    public boolean isMicrophoneMute() {
        return audioManager().isMicrophoneMute();
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager().setMicrophoneMute(mute);
    }
}
