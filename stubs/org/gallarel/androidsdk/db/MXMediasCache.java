// Stand-in for the Matrix client SDK's MXMediasCache: only the members this project calls.
package org.gallarel.androidsdk.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener;
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.gallarel.androidsdk.stub.ServerCall;
import org.gallarel.androidsdk.stub.ServerError;
import org.gallarel.androidsdk.util.ContentManager;
import org.gallarel.androidsdk.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The session's media: files downloaded from (or uploaded to) the homeserver kept in a cache
 * folder by URL, with download and upload progress told to listeners on the main looper.
 */
public class MXMediasCache {
    private static final String LOG_TAG = "MXMediasCache";

    private final ContentManager mContentManager;
    private final Context mContext;
    private final String mUserId;
    private final Map<String, List<IMXMediaDownloadListener>> mDownloadListeners = new HashMap<>();
    private final Map<String, Integer> mDownloadProgress = new HashMap<>();
    private final Set<String> mCancelledUploads = new HashSet<>();
    private final Set<String> mUploading = new HashSet<>();
    private final Map<String, IMXMediaUploadListener.UploadStats> mUploadStats = new HashMap<>();
    private final Map<String, List<IMXMediaUploadListener>> mUploadListeners = new HashMap<>();

    public MXMediasCache(ContentManager contentManager, Context context, String userId) {
        mContentManager = contentManager;
        mContext = context;
        mUserId = userId;
    }

    private File cacheFolder() {
        File base = mContext != null ? mContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File folder = new File(new File(base, "MXMediaStore"), hash(String.valueOf(mUserId)));
        folder.mkdirs();
        return folder;
    }

    private static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return Integer.toHexString(value.hashCode());
        }
    }

    private File fileFor(String url, String compressionType, String mimeType) {
        String ext = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        String name = hash(url + (compressionType != null ? "#" + compressionType : "")) + (ext != null ? "." + ext : "");
        return new File(cacheFolder(), name);
    }

    // ------------------------------------------------------------------ cache files

    /** The cached file of a URL, or null when it is not cached. */
    public File mediaCacheFile(String url, String mimeType) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("file:")) {
            File file = new File(Uri.parse(url).getPath());
            return file.exists() ? file : null;
        }
        File file = fileFor(url, null, mimeType);
        return file.exists() ? file : null;
    }

    public File mediaCacheFileByCompressionType(String url, String compressionType, String mimeType) {
        if (url == null) {
            return null;
        }
        File file = fileFor(url, compressionType, mimeType);
        return file.exists() ? file : mediaCacheFile(url, mimeType);
    }

    public String downloadableUrl(String url, int width, int height) {
        if (url == null) {
            return null;
        }
        if (width > 0 && height > 0) {
            return mContentManager.getDownloadableThumbnailUrl(url, width, height, "scale");
        }
        return mContentManager.getDownloadableUrl(url, false);
    }

    /** Copies a stream into the cache and answers the file URL of the copy. */
    public String saveMedia(InputStream stream, String filename, String mimeType) {
        if (stream == null) {
            return null;
        }
        File file = new File(cacheFolder(), filename != null ? filename : hash(System.nanoTime() + "") + extOf(mimeType));
        try (OutputStream out = new FileOutputStream(file)) {
            copy(stream, out);
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, "saveMedia failed", e);
            return null;
        }
    }

    private static String extOf(String mimeType) {
        String ext = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        return ext != null ? "." + ext : "";
    }

    public String saveBitmap(Bitmap bitmap, String defaultFileName) {
        File file = new File(cacheFolder(), defaultFileName != null ? defaultFileName : hash(System.nanoTime() + "") + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, "saveBitmap failed", e);
            return null;
        }
    }

    /** Keeps a local file as the cached copy of a (just uploaded) content URL. */
    public void saveFileMediaForUrl(String mediaUrl, String fileUrl, String mimeType) {
        saveFileMediaForUrl(mediaUrl, fileUrl, -1, -1, mimeType, false);
    }

    public void saveFileMediaForUrl(String mediaUrl, String fileUrl, int width, int height, String mimeType, boolean keepSource) {
        saveFileMediaForUrlByCompressionType(mediaUrl, fileUrl, null, mimeType, keepSource);
    }

    public void saveFileMediaForUrlByCompressionType(String mediaUrl, String fileUrl, String compressionType,
                                                     String mimeType, boolean keepSource) {
        if (mediaUrl == null || fileUrl == null) {
            return;
        }
        File source = new File(Uri.parse(fileUrl).getPath() != null ? Uri.parse(fileUrl).getPath() : fileUrl);
        File target = fileFor(mediaUrl, compressionType, mimeType);
        File part = new File(target.getPath() + "." + System.nanoTime() + ".part");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
            copy(in, out);
            out.close();
            part.renameTo(target);
            if (!keepSource && source.getParentFile() != null && source.getParentFile().equals(cacheFolder())) {
                source.delete();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "saveFileMediaForUrl failed", e);
        }
    }

    public void clear() {
        File[] files = cacheFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void getCachesSize(Context context, ApiCallback<Long> callback) {
        long size = 0;
        File[] files = cacheFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        final long total = size;
        ServerCall.post(() -> callback.onSuccess(total));
    }

    // ------------------------------------------------------------------ downloads

    /** The id of the download running for this url, or null when none runs. */
    public synchronized String downloadIdFromUrl(String url) {
        return url != null && mDownloadProgress.containsKey(url) ? url : null;
    }

    /** The progress (0..100) of a running download, or -1 when none runs for the id. */
    public synchronized int getProgressValueForDownloadId(String downloadId) {
        Integer progress = downloadId != null ? mDownloadProgress.get(downloadId) : null;
        return progress != null ? progress : -1;
    }

    /** The stats of a running download (progress so far), or null when none runs for the id. */
    public synchronized IMXMediaDownloadListener.DownloadStats getStatsForDownloadId(String downloadId) {
        Integer progress = downloadId != null ? mDownloadProgress.get(downloadId) : null;
        if (progress == null) {
            return null;
        }
        IMXMediaDownloadListener.DownloadStats stats = new IMXMediaDownloadListener.DownloadStats();
        stats.mDownloadId = downloadId;
        stats.mProgress = progress;
        return stats;
    }

    public synchronized void addDownloadListener(String downloadId, IMXMediaDownloadListener listener) {
        if (downloadId == null || listener == null) {
            return;
        }
        List<IMXMediaDownloadListener> listeners = mDownloadListeners.get(downloadId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mDownloadListeners.put(downloadId, listeners);
        }
        listeners.add(listener);
    }

    public synchronized void cancelDownload(String downloadId) {
        if (mDownloadProgress.remove(downloadId) != null) {
            List<IMXMediaDownloadListener> listeners = mDownloadListeners.remove(downloadId);
            if (listeners != null) {
                ServerCall.post(() -> {
                    for (IMXMediaDownloadListener listener : listeners) {
                        listener.onDownloadCancel(downloadId);
                    }
                });
            }
        }
    }

    public String downloadMedia(Context context, HomeServerConnectionConfig hsConfig, String url, String mimeType,
                                EncryptedFileInfo encryptedFileInfo) {
        return downloadMedia(context, hsConfig, url, null, mimeType, encryptedFileInfo, null);
    }

    public String downloadMedia(Context context, HomeServerConnectionConfig hsConfig, String url, String mimeType,
                                EncryptedFileInfo encryptedFileInfo, IMXMediaDownloadListener listener) {
        return downloadMedia(context, hsConfig, url, null, mimeType, encryptedFileInfo, listener);
    }

    /**
     * Fetches a content URI from the homeserver (any other URL from its own server) into the cache.
     * Answers the download id, or null when the file is already cached (nothing to download) or the
     * URL is empty.
     */
    public String downloadMedia(Context context, HomeServerConnectionConfig hsConfig, String url, Map<String, String> params,
                                String mimeType, EncryptedFileInfo encryptedFileInfo, IMXMediaDownloadListener listener) {
        return downloadMedia(context, hsConfig, url, params, mimeType, encryptedFileInfo, null, false, listener);
    }

    /**
     * Like the other forms, keeping the file under a compression type (e.g. "origin" for the
     * original of a picture) so it sits beside the default copy; forceDownload fetches it again
     * even when it is cached.
     */
    public String downloadMedia(Context context, HomeServerConnectionConfig hsConfig, String url, Map<String, String> params,
                                String mimeType, EncryptedFileInfo encryptedFileInfo, String compressionType,
                                boolean forceDownload, IMXMediaDownloadListener listener) {
        if (url == null || url.isEmpty()
                || (!forceDownload && (compressionType != null ? mediaCacheFileByCompressionType(url, compressionType, mimeType) : mediaCacheFile(url, mimeType)) != null)) {
            return null;
        }
        final String downloadId = compressionType != null ? url + "#" + compressionType : url;
        synchronized (this) {
            addDownloadListener(downloadId, listener);
            if (mDownloadProgress.containsKey(downloadId)) {
                return downloadId;
            }
            mDownloadProgress.put(downloadId, 0);
        }
        // A URL that is not media of the homeserver is asked of its own server over HTTP, off the main thread.
        String base = hsConfig.getHomeserverUri().toString().replaceAll("/+$", "");
        boolean remote = (url.startsWith("http://") || url.startsWith("https://"))
                && !url.startsWith(base + ContentManager.URI_PREFIX_CONTENT_API);
        byte[][] fetched = new byte[1][];
        Runnable finish = () -> {
            List<IMXMediaDownloadListener> listeners;
            synchronized (this) {
                if (!mDownloadProgress.containsKey(downloadId)) {
                    return;
                }
                listeners = new ArrayList<>(mDownloadListeners.containsKey(downloadId) ? mDownloadListeners.get(downloadId) : new ArrayList<>());
            }
            for (IMXMediaDownloadListener l : listeners) {
                l.onDownloadStart(downloadId);
            }
            InProcessHomeserver.Media media = remote ? null : InProcessHomeserver.forUri(hsConfig.getHomeserverUri()).getMedia(url);
            byte[] bytes = remote ? fetched[0] : media != null ? media.bytes : null;
            String error = null;
            if (bytes == null) {
                error = "M_NOT_FOUND";
            } else {
                // Written beside the cache file, then renamed over it: a reader that has the old
                // file mapped keeps it whole.
                File target = fileFor(url, compressionType, mimeType);
                File part = new File(target.getPath() + "." + System.nanoTime() + ".part");
                try (OutputStream out = new FileOutputStream(part)) {
                    out.write(bytes);
                } catch (IOException e) {
                    error = e.getMessage();
                }
                if (error == null && !part.renameTo(target)) {
                    error = "cannot store " + target;
                }
            }
            synchronized (this) {
                mDownloadProgress.remove(downloadId);
                mDownloadListeners.remove(downloadId);
            }
            if (error != null) {
                JsonObject json = new JsonObject();
                json.addProperty("errcode", "M_NOT_FOUND");
                json.addProperty("error", error);
                for (IMXMediaDownloadListener l : listeners) {
                    l.onDownloadError(downloadId, json);
                }
                return;
            }
            IMXMediaDownloadListener.DownloadStats stats = new IMXMediaDownloadListener.DownloadStats();
            stats.mDownloadId = downloadId;
            stats.mProgress = 100;
            stats.mDownloadedSize = bytes.length;
            stats.mFileSize = bytes.length;
            for (IMXMediaDownloadListener l : listeners) {
                l.onDownloadProgress(downloadId, stats);
                l.onDownloadComplete(downloadId);
            }
        };
        if (remote) {
            new Thread(() -> {
                fetched[0] = fetch(url, params);
                ServerCall.post(finish);
            }).start();
        } else {
            ServerCall.post(finish);
        }
        return downloadId;
    }

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** The body of a GET of the URL with the params added to its query, or null when it fails. */
    private static byte[] fetch(String url, Map<String, String> params) {
        HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                target.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        try (Response response = HTTP.newCall(new Request.Builder().url(target.build()).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().bytes() : null;
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "download of " + url + " failed", e);
            return null;
        }
    }

    /** Shows a cached image in a view, downloading it first when needed; answers the download id. */
    public String loadBitmap(HomeServerConnectionConfig hsConfig, ImageView imageView, String url, int rotationAngle,
                             int orientation, String mimeType, EncryptedFileInfo encryptedFileInfo) {
        File file = mediaCacheFile(url, mimeType);
        if (file != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            return null;
        }
        String downloadId = downloadMedia(mContext, hsConfig, url, mimeType, encryptedFileInfo);
        addDownloadListener(downloadId, new org.gallarel.androidsdk.listeners.MXMediaDownloadListener() {
            @Override
            public void onDownloadComplete(String id) {
                File cached = mediaCacheFile(url, mimeType);
                if (cached != null) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(cached.getAbsolutePath()));
                }
            }
        });
        return downloadId;
    }

    // ------------------------------------------------------------------ uploads

    public synchronized boolean isUploading(String url) {
        return mUploading.contains(url);
    }

    /** The stats of a running upload, or null when none runs for the id. */
    public synchronized IMXMediaUploadListener.UploadStats getStatsForUploadId(String uploadId) {
        return uploadId != null ? mUploadStats.get(uploadId) : null;
    }

    /** Adds a listener to a running upload; it hears the rest of it. */
    public synchronized void addUploadListener(String uploadId, IMXMediaUploadListener listener) {
        if (uploadId == null || listener == null) {
            return;
        }
        List<IMXMediaUploadListener> listeners = mUploadListeners.get(uploadId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mUploadListeners.put(uploadId, listeners);
        }
        listeners.add(listener);
    }

    private synchronized List<IMXMediaUploadListener> uploadListeners(String uploadId, IMXMediaUploadListener listener, boolean done) {
        List<IMXMediaUploadListener> all = new ArrayList<>();
        if (listener != null) {
            all.add(listener);
        }
        List<IMXMediaUploadListener> added = done ? mUploadListeners.remove(uploadId) : mUploadListeners.get(uploadId);
        if (added != null) {
            all.addAll(added);
        }
        if (done) {
            mUploadStats.remove(uploadId);
        }
        return all;
    }

    public synchronized void cancelUpload(String uploadId) {
        mCancelledUploads.add(uploadId);
    }

    /**
     * Uploads a stream to the homeserver's media repository. The listener hears start, progress
     * and then complete with the content URI (mxc://...), each keyed by the given upload id.
     */
    public void uploadContent(InputStream contentStream, String filename, String mimeType, String uploadId,
                              String apiPrefix, String msgType, String roomId, String uploadContent, boolean isThumbnail,
                              String description, Map<String, Object> extra, IMXMediaUploadListener listener) {
        final MXMediasCache self = this;
        synchronized (this) {
            mCancelledUploads.remove(uploadId);
            mUploading.add(uploadId);
            IMXMediaUploadListener.UploadStats startStats = new IMXMediaUploadListener.UploadStats();
            startStats.mUploadId = uploadId;
            mUploadStats.put(uploadId, startStats);
        }
        ServerCall.post(() -> {
            for (IMXMediaUploadListener l : uploadListeners(uploadId, listener, false)) {
                l.onUploadStart(uploadId);
            }
            byte[] bytes;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(contentStream, out);
                bytes = out.toByteArray();
            } catch (IOException e) {
                synchronized (self) {
                    mUploading.remove(uploadId);
                }
                for (IMXMediaUploadListener l : uploadListeners(uploadId, listener, true)) {
                    l.onUploadError(uploadId, -1, e.getMessage());
                }
                return;
            }
            synchronized (self) {
                mUploading.remove(uploadId);
                if (mCancelledUploads.remove(uploadId)) {
                    for (IMXMediaUploadListener l : uploadListeners(uploadId, listener, true)) {
                        l.onUploadCancel(uploadId);
                    }
                    return;
                }
            }
            String contentUri;
            try {
                String token = mContentManagerToken();
                contentUri = server().upload(token, bytes, mimeType, filename);
            } catch (ServerError e) {
                for (IMXMediaUploadListener l : uploadListeners(uploadId, listener, true)) {
                    l.onUploadError(uploadId, e.error.mStatus != null ? e.error.mStatus : 500, e.error.error);
                }
                return;
            }
            IMXMediaUploadListener.UploadStats stats = new IMXMediaUploadListener.UploadStats();
            stats.mUploadId = uploadId;
            // Below 100, as the SDK reports a sent upload: the callers mark 100 themselves when
            // they take the content URI on completion.
            stats.mProgress = 98;
            stats.mUploadedSize = bytes.length;
            stats.mFileSize = bytes.length;
            for (IMXMediaUploadListener l : uploadListeners(uploadId, listener, true)) {
                l.onUploadProgress(uploadId, stats);
                l.onUploadComplete(uploadId, contentUri);
            }
        });
    }

    private HomeServerConnectionConfig mConfig;

    public void setHomeServerConfig(HomeServerConnectionConfig config) {
        mConfig = config;
    }

    private InProcessHomeserver server() {
        return InProcessHomeserver.forUri(mConfig.getHomeserverUri());
    }

    private String mContentManagerToken() {
        return mConfig.getCredentials().accessToken;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
