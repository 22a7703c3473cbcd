/*
 * Plays a MediaData video on top of AbsVideoPlayer. A file that already exists at the resolved
 * path plays at once, and otherwise OkDownload downloads it first. A remote URL maps to a file
 * named by the MD5 of the URL inside videoFileCacheDir. The download writes to that same directory
 * and name, so a finished download lands where getLocalFilePath looks next time. onSourceSet picks
 * between the two paths, onPlayStart runs the download and loads the video on completion, and
 * cancelTimers stops a pending download.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.utils.MD5Utils;
import com.syvonix.utility.media.AbsVideoPlayer;
import com.syvonix.utility.media.VideoSource;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoPlayer extends AbsVideoPlayer<MediaData> {
    public static final Companion companion = new Companion();
    /**
     * The folder for remote videos; the adapter sets it before assigning a source. Paths join it
     * by plain concatenation, so "/cache/video/" plus an MD5 gives "/cache/video/<md5>".
     */
    @Nullable
    private String videoFileCacheDir;
    /**
     * The task built by the last onPlayStart call, which cancelTimers cancels.
     */
    private DownloadTask downloadTask;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Returns null for an absent or empty URL. An http or https URL maps to its path in the cache,
     * and any other URL is returned unchanged as a local path.
     */
    private final String getLocalFilePath(MediaData mediaData) {
        String mediaUrl = mediaData == null ? null : mediaData.getUrl();
        // 如果地址为空
        if (TextUtils.isEmpty(mediaUrl)) {
            return null;
        }

        // 如果是网络地址
        if (URLUtil.isHttpUrl(mediaUrl) || URLUtil.isHttpsUrl(mediaUrl)) {
            String md5Str = md5Of(mediaUrl);
            return videoFileCacheDir + md5Str;
        }

        // 否则是本地文件
        return mediaUrl;
    }

    /**
     * Hashes the whole URL string; the same hash names both the cache file and the download
     * target, which keeps the two in step.
     */
    private final String md5Of(String mediaUrl) {
        return MD5Utils.getMD5String(mediaUrl);
    }

    @Override
    public void onSourceSet() {
        VideoSource<MediaData> es = getSource();
        MediaData mediaData = es == null ? null : es.getSource();
        // Without a source or URL nothing loads, and only a toast is shown.
        if (mediaData == null || TextUtils.isEmpty(mediaData.getUrl())) {
            Toast.makeText(getContext(), R.string.fc_get_video_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The URL was checked as non-empty above, so getLocalFilePath returns a non-null path
        // here.
        setVideoFile(new File(getLocalFilePath(mediaData)));
        File file = getVideoFile();
        // An existing file plays at once, whether it is a cached download or a local path;
        // otherwise onPlayStart fetches it.
        if (file != null && file.exists()) {
            loadVideo();
        } else {
            onPlayStart();
        }
    }

    @Override
    public void onPlayStart() {
        // The loading indicator stays up until taskEnd hides it.
        showLoading();

        VideoSource<MediaData> es = getSource();
        MediaData mediaData = es.getSource();
        String mediaUrl = mediaData.getUrl();
        String md5Str = this.md5Of(mediaUrl);
        // The task downloads into videoFileCacheDir under the MD5 name over one connection, with
        // progress callbacks at least 30 ms apart. setPassIfAlreadyCompleted(false) means a
        // completed task is not skipped.
        this.downloadTask = new DownloadTask.Builder(mediaUrl, this.videoFileCacheDir, md5Str)
                .setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).setConnectionCount(1).build();
        // a matching task is already known, so no new download is started
        if (OkDownload.with().downloadDispatcher().findSameTask(this.downloadTask) != null) {
            // Returning here leaves the loading indicator shown.
            return;
        }
        DownloadTask currentTask = this.downloadTask;
        if (currentTask != null) {
            // Every callback except taskEnd only writes a debug trace naming its stage.
            currentTask.enqueue(new DownloadListener() {
                @Override
                public void taskStart(@NotNull DownloadTask task) {
                    FinAppTrace.logDebug("VideoPlayer", "taskStart");
                }

                @Override
                public void connectEnd(@NotNull DownloadTask task, int modelId, int responseCode,
                              @NotNull Map<String, List<String>> responseHeaderFields) {
                    FinAppTrace.logDebug("VideoPlayer", "connectEnd");
                }

                @Override
                public void fetchStart(@NotNull DownloadTask task, int modelId, long totalLength) {
                    FinAppTrace.logDebug("VideoPlayer", "fetchStart");
                }

                @Override
                public void connectTrialEnd(@NotNull DownloadTask task, int modelId,
                              @NotNull Map<String, List<String>> responseHeaderFields) {
                    FinAppTrace.logDebug("VideoPlayer", "connectTrialEnd");
                }

                @Override
                public void downloadFromBreakpoint(@NotNull DownloadTask task,
                              @NotNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info) {
                    FinAppTrace.logDebug("VideoPlayer", "downloadFromBreakpoint");
                }

                @Override
                public void downloadFromBeginning(@NotNull DownloadTask task,
                              @NotNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info,
                              @NotNull com.liulishuo.okdownload.core.cause.ResumeFailedCause cause) {
                    FinAppTrace.logDebug("VideoPlayer", "downloadFromBeginning");
                }

                @Override
                public void taskEnd(@NotNull DownloadTask task,
                              @NotNull com.liulishuo.okdownload.core.cause.EndCause cause,
                              @Nullable Exception realCause) {
                    FinAppTrace.logDebug("VideoPlayer",
                            "taskEnd cause : " + cause.name() + ", realCause : " + realCause);
                    // The outcome is applied through the view's post, so the UI work runs on the
                    // main thread.
                    VideoPlayer.this.post(new Runnable() {
                        @Override
                        public final void run() {
                            VideoPlayer.this.hideLoading();
                            // Only a COMPLETED end with no exception plays the file. Any other
                            // cause shows the failure toast, including CANCELED after
                            // cancelTimers.
                            if (cause == com.liulishuo.okdownload.core.cause.EndCause.COMPLETED && realCause == null) {
                                // The path is recomputed from the same MediaData, giving the file
                                // this task just wrote.
                                VideoPlayer.this.setVideoFile(new File(VideoPlayer.this.getLocalFilePath(mediaData)));
                                VideoPlayer.this.loadVideo();
                            } else {
                                Toast.makeText(VideoPlayer.this.getContext(),
                                        R.string.fc_get_video_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void connectTrialStart(@NotNull DownloadTask task,
                              @NotNull Map<String, List<String>> requestHeaderFields) {
                    FinAppTrace.logDebug("VideoPlayer", "connectTrialStart");
                }

                @Override
                public void fetchProgress(@NotNull DownloadTask task, int modelId, long increaseBytes) {
                    FinAppTrace.logDebug("VideoPlayer", "fetchProgress");
                }

                @Override
                public void connectStart(@NotNull DownloadTask task, int modelId,
                              @NotNull Map<String, List<String>> requestHeaderFields) {
                    FinAppTrace.logDebug("VideoPlayer", "connectStart");
                }

                @Override
                public void fetchEnd(@NotNull DownloadTask task, int modelId, long contentLength) {
                    FinAppTrace.logDebug("VideoPlayer", "fetchEnd");
                }
            });
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        // Closing the player also backs out of the host screen when the view's context is an
        // Activity; otherwise only the base close runs.
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void cancelTimers() {
        // Also cancels the download, which then ends through taskEnd with a cause other than
        // COMPLETED.
        super.cancelTimers();
        DownloadTask currentTask = this.downloadTask;
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    @Nullable
    public final String getVideoFileCacheDir() {
        return this.videoFileCacheDir;
    }

    public final void setVideoFileCacheDir(@Nullable String videoFileCacheDir) {
        this.videoFileCacheDir = videoFileCacheDir;
    }

    /**
     * The shorter constructors pass a null AttributeSet and a defStyleAttr of 0 down to the
     * three-argument one.
     */
    public VideoPlayer(@NotNull Context context) {
        this(context, null);
    }

    public VideoPlayer(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayer(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
