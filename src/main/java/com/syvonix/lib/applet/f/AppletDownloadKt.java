/*
 * Downloads an applet archive with OkDownload into archivePath as appletId-appletVersion.zip,
 * sending the configured user id and bearer access token as headers. A task the dispatcher already
 * tracks is not enqueued again. When the task ends, the result is posted to the main thread: on
 * completion the callback gets the archive path and version, otherwise it gets a failure and the
 * task's stored breakpoint is removed so a later attempt starts over. The other listener hooks
 * only write debug traces.
 */
package com.syvonix.lib.applet.f;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ResultCallback;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applet 下载相关封装
 */
public final class AppletDownloadKt {
    /**
     * Bound to the main looper, so every Runnable posted here, including the download result, runs
     * on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static String buildArchivePath(String appletId, String appletVersion, String dirPath) {
        // Example: appletId "demo", version "1.2" and dirPath "/files/applets" give
        // "/files/applets/demo-1.2.zip".
        return dirPath + "/" + appletId + "-" + appletVersion + ".zip";
    }

    public static String getArchivePath(String appletId, String appletVersion, String dirPath) {
        return buildArchivePath(appletId, appletVersion, dirPath);
    }

    public static void downloadApplet(
            @NotNull final String url,
            @NotNull final String appletId,
            @NotNull final String appletVersion,
            @NotNull final String archivePath,
            @NotNull final ResultCallback<Map<String, String>> callBack) {

        // Each header value is a single-element list, the shape setHeaderMapFields takes; both
        // values are read from FinAppClient's config at call time.
        HashMap headers = MapsKt.hashMapOf(
                TuplesKt.to("X-Consumer-Custom-ID", CollectionsKt.listOf(FinAppClient.instance.getFinAppConfig().getUserId())),
                TuplesKt.to("Authorization", CollectionsKt.listOf("Bearer " + FinAppClient.instance.getFinAppConfig().getAccessToken())));

        // archivePath is the parent directory and the file name matches buildArchivePath, so the
        // file lands where getArchivePath later points. Progress callbacks come at most every 30
        // ms, and a file already completed for this task passes without being fetched again.
        DownloadTask task = new DownloadTask.Builder(url, archivePath, appletId + "-" + appletVersion + ".zip")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .setHeaderMapFields((Map) headers)
                .build();

        // skip when the same task is already known to the dispatcher
        if (OkDownload.with().downloadDispatcher().findSameTask(task) != null) {
            // Returning here never calls callBack, so the caller of this call gets neither success
            // nor failure.
            return;
        }

        task.enqueue(new DownloadListener() {

            @Override
            public void taskStart(@NotNull DownloadTask task) {
                FinAppTrace.logDebug("FinAppDownloader", "taskStart");
            }

            @Override
            public void connectEnd(@NotNull DownloadTask task, int blockIndex, int responseCode, @NotNull Map responseHeaderFields) {
                FinAppTrace.logDebug("FinAppDownloader", "connectEnd");
            }

            @Override
            public void fetchStart(@NotNull DownloadTask task, int blockIndex, long contentLength) {
                FinAppTrace.logDebug("FinAppDownloader", "fetchStart");
            }

            @Override
            public void connectTrialEnd(@NotNull DownloadTask task, int responseCode, @NotNull Map responseHeaderFields) {
                FinAppTrace.logDebug("FinAppDownloader", "connectTrialEnd");
            }

            @Override
            public void downloadFromBreakpoint(@NotNull DownloadTask task, @NotNull BreakpointInfo info) {
                FinAppTrace.logDebug("FinAppDownloader", "downloadFromBreakpoint");
            }

            @Override
            public void fetchProgress(@NotNull DownloadTask task, int blockIndex, long increaseBytes) {
                FinAppTrace.logDebug("FinAppDownloader", "fetchProgress");
            }

            @Override
            public void downloadFromBeginning(@NotNull DownloadTask task, @NotNull BreakpointInfo info, @NotNull ResumeFailedCause cause) {
                FinAppTrace.logDebug("FinAppDownloader", "downloadFromBeginning");
            }

            @Override
            public void fetchEnd(@NotNull DownloadTask task, int blockIndex, long contentLength) {
                FinAppTrace.logDebug("FinAppDownloader", "fetchEnd");
            }

            @Override
            public void taskEnd(@NotNull final DownloadTask task, @NotNull final EndCause cause, @Nullable final Exception e) {
                // Posting defers the result to the main looper, so both callback paths run on the
                // UI thread after taskEnd returns.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        StringBuilder sb = new StringBuilder();
                        sb.append("fetchEnd cause : ");
                        sb.append(cause);
                        sb.append(" & realCause : ");
                        sb.append(e);
                        FinAppTrace.logDebug("FinAppDownloader", sb.toString());
                        // Success needs both a COMPLETED cause and no exception; cancellation,
                        // errors and every other cause go to the failure branch.
                        if (cause == EndCause.COMPLETED && e == null) {
                            callBack.onSuccess(
                                    MapsKt.hashMapOf(
                                            TuplesKt.to("appPath", getArchivePath(appletId, appletVersion, archivePath)),
                                            TuplesKt.to("appVersion", appletVersion)
                                    )
                            );
                        } else {
                            // The failure carries code -1 and an empty message; cause and
                            // exception only reach the log.
                            callBack.onFailure(-1, "");
                            StringBuilder errorLog = new StringBuilder();
                            errorLog.append("taskEnd cause : ");
                            errorLog.append(cause);
                            errorLog.append(" & realCause : ");
                            errorLog.append(e);
                            errorLog.append(' ');
                            // This stack trace is of the posted Runnable on the main thread, not
                            // of the download failure.
                            errorLog.append(Log.getStackTraceString(new Throwable()));
                            Log.e("FinAppDownloader", errorLog.toString());
                            // drop the stored breakpoint of the failed task
                            OkDownload.with().breakpointStore().remove(task.getId());
                        }
                    }
                });
            }

            @Override
            public void connectTrialStart(@NotNull DownloadTask task, @NotNull Map requestHeaderFields) {
                FinAppTrace.logDebug("FinAppDownloader", "connectTrialStart");
            }

            @Override
            public void connectStart(@NotNull DownloadTask task, int blockIndex, @NotNull Map requestHeaderFields) {
                FinAppTrace.logDebug("FinAppDownloader", "connectStart");
            }
        });
    }

    /**
     * Exposes the same main-thread handler for other code to post onto.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

}
