/*
 * An AbsVideoPlayer for chat media that gets a local copy of the video before playing it.
 * onSourceSet looks the media URL up in the session's media cache: a hit goes straight to
 * copyVideoToCacheDir, while a miss goes to onPlayStart, which starts a download and, when it
 * completes, resolves the cached file and copies it the same way. The copy is written under the
 * app cache directory and handed to setVideoFile and loadVideo. Thumbnails come from the shared
 * image loader or, when they carry encryption info, from the media cache.
 */
package com.syvonix.finochat.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.utility.media.AbsVideoPlayer;
import com.syvonix.utility.media.VideoSource;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener;
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

public final class VideoPlayer extends AbsVideoPlayer<MediaViewerData> {
    public static final Companion Companion = new Companion(null);

    /**
     * Taken from the session that is current at construction and used for every later lookup,
     * download and thumbnail load.
     */
    private final MXMediasCache mediasCache;

    /**
     * 将视频文件复制到应用缓存目录，先删除已经存在的缓存文件
     */
    private final void copyVideoToCacheDir(File it) {
        // A null file means the media cache had nothing for the URL, so the user gets a failure
        // toast and loading is hidden without playing.
        if (it == null) {
            Context context = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            ToastsKt.toast(context, R.string.fc_get_video_failed);
            this.hideLoading();
            return;
        }

        MimeTypeMap map = MimeTypeMap.getSingleton();
        VideoSource<MediaViewerData> videoSource = this.getSource();
        MediaViewerData data;
        String mimeType;
        if (videoSource != null && (data = (MediaViewerData) videoSource.getSource()) != null) {
            mimeType = data.getMimeType();
        } else {
            mimeType = null;
        }

        // For a MIME type of video/mp4 this yields mp4, which becomes .mp4 and the name
        // sliderMedia.mp4; when no extension is found the name has none.
        String extension = map.getExtensionFromMimeType(mimeType);
        if (extension != null && extension.length() != 0) {
            extension = "." + extension;
        }

        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        File cacheDir = context.getCacheDir();
        String fileName = "sliderMedia" + (extension == null ? "" : extension);
        // With a fixed name, each copy replaces the previous one, so only one video is kept here
        // at a time.
        File cacheFile = new File(cacheDir, fileName);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // If the delete above failed, the file still exists, the copy is skipped, and the old
            // file is passed to the player as it is.
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
                inputStream = new FileInputStream(it);
                outputStream = new FileOutputStream(cacheFile);
                // Copies in 10240-byte chunks until read returns -1 at the end of the file.
                byte[] buffer = new byte[10240];
                int length;

                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            }

            this.setVideoFile(cacheFile);
            this.loadVideo();
        } catch (Exception e) {
            Log.e("VideoPlayer", "copyVideoToCacheDir : " + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception exception) {
                Log.e("VideoPlayer", "copyVideoToCacheDir : " + exception.getMessage());
            }

            this.hideLoading();
        }
    }

    @Override
    public void showThumbnail() {
        super.showThumbnail();
        VideoSource<MediaViewerData> videoSource = this.getSource();
        if (videoSource != null) {
            MediaViewerData source = (MediaViewerData) videoSource.getSource();
            if (source != null) {
                // Without encryption info, the thumbnail URL goes to the shared image loader with
                // no fallback; with it, the media cache loads the bitmap using the current
                // session's home server config.
                if (source.getThumbEncryptedFileInfo() == null) {
                    ImageLoaders.getImageLoader().loadWithFallback(this.getContext(), source.getThumbnailUrl(), null, this.getIvThumbnail());

                } else {
                    ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceLocator.getInstance()");
                    ISessionManager manager = serviceLocator.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(manager, "ServiceLocator.getInstance().sessionManager");
                    MXSession session = manager.getCurrentSession();
                    // Throws a NullPointerException when no session is active.
                    if (session == null) {
                        Intrinsics.throwNpe();
                    }

                    HomeServerConnectionConfig connectionConfig = session.getHomeServerConfig();
                    // The thumbnail is decrypted with its own encryption info.
                    this.mediasCache.loadBitmap(connectionConfig, this.getIvThumbnail(), source.getThumbnailUrl(), 0, 1,
                            source.getThumbMimeType(), source.getThumbEncryptedFileInfo());

                }
            }

        }
    }

    @Override
    public void onSourceSet() {
        VideoSource<MediaViewerData> videoSource = this.getSource();
        if (videoSource != null) {
            MediaViewerData source = (MediaViewerData) videoSource.getSource();
            if (source != null) {
                // A cached file skips the download entirely, and the copy starts at once without
                // showing loading first.
                File file = this.mediasCache.mediaCacheFile(source.getUrl(), source.getMimeType());
                if (file == null) {
                    this.onPlayStart();
                } else {
                    this.copyVideoToCacheDir(file);
                }
            }
        }
    }

    @Override
    public void onPlayStart() {
        VideoSource<MediaViewerData> videoSource = this.getSource();
        final MediaViewerData data = videoSource != null ? (MediaViewerData) videoSource.getSource() : null;
        // Without media data nothing is downloaded and loading is never shown, so only the toast
        // appears.
        if (data == null) {
            Context context = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            ToastsKt.toast(context, R.string.fc_get_video_failed);
            return;
        }

        this.showLoading();
        String cacheUrl = data.getUrl();
        // downloadMedia returns the id that the listener is attached to; a null or empty id is
        // treated as a download that did not start.
        String downloadId = this.mediasCache.downloadMedia(this.getContext(), ServiceLocator.getInstance().getSessionManager().getCurrentSession().getHomeServerConfig(), cacheUrl, data.getMimeType(), data.getEncryptedFileInfo());
        CharSequence sequence = (CharSequence) downloadId;
        boolean isEmpty;
        if (sequence != null && sequence.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (isEmpty) {
            Context context = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            ToastsKt.toast(context, R.string.fc_get_video_failed);
            this.hideLoading();
        } else {
            final MediaViewerData viewerData = data;
            // Both callbacks post to the view's UI thread before they touch the views or start the
            // copy.
            this.mediasCache.addDownloadListener(downloadId, (IMXMediaDownloadListener) ((new MXMediaDownloadListener() {
                @Override
                public void onDownloadComplete(@Nullable String downloadedFile) {
                    VideoPlayer.this.post((Runnable) (new Runnable() {
                        @Override
                        public final void run() {
                            // The downloadedFile argument is not used; the file is looked up again
                            // through the cache by URL and MIME type, and a null result ends in
                            // the failure toast inside copyVideoToCacheDir.
                            File file = VideoPlayer.this.mediasCache.mediaCacheFile(
                                    cacheUrl, viewerData.getMimeType());
                            VideoPlayer.this.copyVideoToCacheDir(file);
                        }
                    }));
                }

                @Override
                public void onDownloadError(@Nullable String id, @Nullable JsonElement element) {
                    VideoPlayer.this.post((Runnable) (new Runnable() {
                        @Override
                        public final void run() {
                            MatrixError error = JsonUtils.toMatrixError(element);
                            // Only errors with a supported code are shown, as a long toast;
                            // loading is hidden in every case.
                            if (error != null && error.isSupportedErrorCode()) {
                                Toast.makeText(VideoPlayer.this.getContext(), (CharSequence) (" " + error.getLocalizedMessage()), 1).show();
                            }

                            VideoPlayer.this.hideLoading();
                        }
                    }));
                }
            })));
        }

    }

    @Override
    public void onClose() {
        super.onClose();
        Context context = this.getContext();
        // Closing goes through the host activity's back handling; with a context that is not an
        // Activity, only the base close runs.
        Activity activity = (Activity) ((context instanceof Activity) ? context : null);
        if (activity != null) {
            activity.onBackPressed();
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public VideoPlayer(@NotNull Context context) {
        this(context, (AttributeSet) null, 0, 6, null);
    }

    public VideoPlayer(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public VideoPlayer(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceLocator.getInstance()");
        ISessionManager manager = serviceLocator.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(manager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = manager.getCurrentSession();
        // Constructing this view requires an active session; with none, a NullPointerException is
        // thrown.
        if (session == null) {
            Intrinsics.throwNpe();
        }

        this.mediasCache = session.getMediasCache();
    }

    // Fills in the default arguments selected by the mask.
    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
