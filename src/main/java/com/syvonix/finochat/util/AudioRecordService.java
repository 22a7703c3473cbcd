/*
 * Records microphone audio to an AMR narrow-band file in the app cache and reports progress,
 * completion, too-short recordings and errors through a RecordCallback. startRecord builds a fresh
 * MediaRecorder and starts a Timer whose ProgressTask polls elapsed time and loudness. stopRecord,
 * cancelRecord, the error listener and the max-duration check each tear down the timer and the
 * recorder. The recording flag guards start, stop and cancel, so repeated calls do nothing;
 * ProgressTask callbacks, including its automatic stopRecord, run on the Timer's background
 * thread.
 */
package com.syvonix.finochat.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordService {

    /**
     * Zero by default, so until setMinDuration is called no recording is reported as too short.
     */
    private long minDuration;
    /**
     * In milliseconds; ProgressTask stops the recording once elapsed time reaches this, which is
     * 60 seconds unless setMaxDuration changes it.
     */
    private long maxDuration = 60 * 1000;
    private Context context;
    private MediaRecorder recorder;
    private boolean recording = false;
    private File outputFile = null;
    private long startTime;
    private Timer timer;
    private RecordCallback callback;

    public AudioRecordService(Context context) {
        this.context = context;
    }

    private void onRecordError(MediaRecorder recorder, int what, int extra) {
        AppLogger.logDebug("AudioRecordService", "MediaRecorder.onErrorListener: " + recorder + " " + what + " "  + extra);
        recording = false;
        outputFile = null;
        if (callback != null) {
            callback.onError();
        }
        // The recorder is still stopped and released after an error, and the field is cleared.
        stopProgressTimer();
        this.recorder.stop();
        this.recorder.release();
        this.recorder = null;
    }

    private void setupRecorder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(8000);
        recorder.setOnErrorListener((r, what, extra) -> onRecordError(r, what, extra));
    }

    private int getAmplitudeLevel() {
        if (recorder == null) {
            return 0;
        }

        double amplitude = recorder.getMaxAmplitude();
        // MediaRecorder.getMaxAmplitude gives the peak since the previous call, so each poll
        // measures only the last interval; an amplitude of 0 or 1 maps to 0 dB, which avoids
        // taking the log of zero.
        double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
        int level;
        // Levels are 4 dB bands starting at 60 dB: an amplitude of 2000 gives about 66 dB, which
        // falls in [64, 68) and yields level 2.
        if (db < 60) {
            level = 0;
        } else if (db < 64) {
            level = 1;
        } else if (db < 68) {
            level = 2;
        } else if (db < 72) {
            level = 3;
        } else if (db < 76) {
            level = 4;
        } else if (db < 80) {
            level = 5;
        } else if (db < 84) {
            level = 6;
        } else if (db < 88) {
            level = 7;
        } else if (db < 92) {
            level = 8;
        } else if (db < 96) {
            level = 9;
        } else {
            level = 10;
        }
        return level;
    }

    private void startProgressTimer() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        // First tick after 100 ms, then every 300 ms; cancelling any earlier timer first keeps
        // only one ProgressTask running.
        timer.schedule(new ProgressTask(), 100, 300);
    }

    private void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private File createOutputFile() {
        File audioFolder = new File(context.getCacheDir(), "audio");
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }

        // Files are named by the current time in milliseconds under cache/audio; an existing file
        // with that name is deleted so the recorder starts from an empty one.
        File audioFile = new File(audioFolder, System.currentTimeMillis() + ".amr");
        if (audioFile.exists()) {
            audioFile.delete();
        }

        return audioFile;
    }

    public void startRecord() {
        if (recording) {
            return;
        }

        outputFile = createOutputFile();
        setupRecorder();
        recorder.setOutputFile(outputFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
            startProgressTimer();

            // The start time is taken after start succeeds, so prepare and start latency is not
            // counted in the duration.
            startTime = System.currentTimeMillis();

        } catch (Exception e) {
            AppLogger.logErrorWithThrowable("AudioRecordService", "startRecord:error ", e);
            if (callback != null) {
                callback.onError();
            }
        }
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void stopRecord() {
        if (recording) {
            // Duration is measured before stopping, so the time spent in stop and release is not
            // counted.
            long duration = System.currentTimeMillis() - startTime;

            stopProgressTimer();
            try {
                recorder.stop();
            } catch (Exception e) {
                AppLogger.logDebug("AudioRecordService", e.getLocalizedMessage());
            } finally {
                recorder.release();
                recorder = null;
                recording = false;

                if (callback != null) {
                    // With no callback set, the file is kept whatever its length.
                    if (duration < minDuration) {
                        if (outputFile.delete()) {
                            AppLogger.logDebug("AudioRecordService", "Audio recorded duration too short, delete it.");
                        }
                        outputFile = null;
                        callback.onTooShort();
                    } else {
                        callback.onFinished(outputFile);
                    }
                }
            }
        }
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void cancelRecord() {
        if (recording) {
            stopProgressTimer();
            // As in stopRecord, an exception from stop is logged and release still runs.
            try {
                recorder.stop();
            } catch (Exception e) {
                AppLogger.logDebug("AudioRecordService", e.getLocalizedMessage());
            }
            recorder.release();
            recorder = null;
            recording = false;
            // Unlike stopRecord, cancelling deletes the file and tells the callback nothing.
            outputFile.delete();
            outputFile = null;
        }
    }

    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            long duration = System.currentTimeMillis() - startTime;
            int level = getAmplitudeLevel();
            // Reaching the limit calls stopRecord from this timer thread, which cancels this same
            // timer and delivers onFinished or onTooShort; no onProgress is sent for that tick.
            if (duration >= maxDuration) {
                stopRecord();
            } else if (callback != null) {
                callback.onProgress(duration, level);
            }
        }
    }

    public interface RecordCallback {
        void onTooShort();
        void onProgress(long durationMillis, int level);
        void onFinished(File audioFile);
        void onError();
    }
}
