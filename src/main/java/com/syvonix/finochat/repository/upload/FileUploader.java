/*
 * Uploads local images, videos and other files through the session's media cache. When a room is
 * given, it also posts each one as an outgoing message event and updates that event with the
 * server URL once the upload finishes. Items enter through sendMediaItems, which copies each into
 * the cache and routes it by MIME type: images may first be resized on a background thread, videos
 * upload a thumbnail and then the content, and the rest go through uploadFileContent. Each upload
 * is tracked in uploadFiles, and progress and status changes are reported to the UploadListener.
 * Completion work is moved to the main thread before it touches that map, the room store or any
 * callback.
 */
package com.syvonix.finochat.repository.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.utility.utils.ClipboardUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.MXMediaUploadListener;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.ImageUtils;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

public final class FileUploader {

    public static final Companion Companion = new Companion();

    private static final String LOG_TAG = "FileUploader";

    /**
     * Used to fill file info, open resources, read strings and show toasts, and also emitted as
     * the value that carries completion work onto the main thread.
     */
    private final Context context;

    /**
     * Holds uploads in progress, keyed by UploadFile id. Entries are added when an upload begins,
     * looked up by retryUpload, cancelUpload and the video content phase, and removed on
     * completion or cancel.
     */
    @NotNull
    private HashMap<String, UploadFile> uploadFiles;

    /**
     * Optional observer that gets every progress and status change, plus each room event once its
     * upload completes; null means nobody is notified.
     */
    @Nullable
    private UploadListener uploadListener;

    /**
     * Invoked on the main thread with the finished message, whose url has already been switched to
     * the server URL, after each completed image, file or video upload, with or without a room.
     */
    @Nullable
    private Function1<? super MediaMessage, Unit> mediaMessageCallback;

    /**
     * Set to true by the constructor; while it is true, createEvent saves each new event in the
     * room and commits the store before the upload starts.
     */
    private boolean storeOutgoingEvents;
    private final Room room;
    /**
     * Final and fixed at construction. When it is null, no cached copy is made and no upload is
     * started, so sendMediaItems ends early on the null content URL.
     */
    private final MXMediasCache mediasCache;

    /**
     * Width and height stored with a video's uploaded thumbnail in the cache, derived from the
     * screen size in the constructor.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;

    public FileUploader(@NotNull Context context, @Nullable Room room) {
        this.context = context;
        this.room = room;

        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session;
        // A missing session manager or a missing current session both leave mediasCache null for
        // the lifetime of this uploader.
        if (sessionManager != null && (session = sessionManager.getCurrentSession()) != null) {
            mediasCache = session.getMediasCache();
        } else {
            mediasCache = null;
        }
        uploadFiles = new HashMap<>();

        storeOutgoingEvents = true;

        // Starts at 0,0, so if getScreenSize leaves it unchanged, both thumbnail sizes round to 0.
        Point windowSize = new Point(0, 0);
        ClipboardUtils.getScreenSize(context, windowSize);
        // Portrait screens use 60% of the width and 40% of the height, and other screens the
        // reverse. A 1080x1920 screen gives 648x768, a 1920x1080 screen gives 768x648, and a
        // square screen takes the second branch.
        if (windowSize.x < windowSize.y) {
            thumbnailWidth = Math.round(windowSize.x * 0.6f);
            thumbnailHeight = Math.round(windowSize.y * 0.4f);
        } else {
            thumbnailWidth = Math.round(windowSize.x * 0.4f);
            thumbnailHeight = Math.round(windowSize.y * 0.6f);
        }
    }

    /**
     * Returns the map itself rather than a copy, so changes made by callers affect what retry,
     * cancel and the video content phase can find.
     */
    @NotNull
    public final HashMap<String, UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public final void setUploadListener(@Nullable UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public final void setMediaMessageCallback(@Nullable Function1<? super MediaMessage, Unit> mediaMessageCallback) {
        this.mediaMessageCallback = mediaMessageCallback;
    }

    /**
     * The unchecked cast narrows the stored wildcard type so callers can invoke the callback with
     * a MediaMessage; the setter accepts callbacks declared for MediaMessage or any supertype.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public final Function1<MediaMessage, Unit> getMediaMessageCallback() {
        return (Function1<MediaMessage, Unit>) mediaMessageCallback;
    }

    /**
     * Copies the current values into a new list, so later map changes do not alter it; the order
     * follows HashMap iteration and is not fixed.
     */
    @NotNull
    public final List<UploadFile> getUploadFileList() {
        Collection<UploadFile> values = uploadFiles.values();
        return new ArrayList<>(values);
    }

    /**
     * Restarts a tracked upload chosen by its MIME type. Images go through the resize path again,
     * videos restart at the thumbnail phase with the entry's url as the thumbnail path, and
     * anything else is re-sent as an unencrypted file. Ids that are not tracked are ignored, and
     * the description is reset to empty.
     */
    public final void retryUpload(@NotNull String fileId) {
        UploadFile uploadFile = uploadFiles.get(fileId);
        if (uploadFile != null) {
            if (uploadFile.getMimeType().startsWith("image/")) {
                sendImageMessage(uploadFile.getName(), uploadFile.getId(),
                        uploadFile.getMimeType(), "");
            } else if (uploadFile.getMimeType().startsWith("video/")) {
                sendMediaContent(uploadFile.getName(), uploadFile.getId(),
                        uploadFile.getUrl(), uploadFile.getMimeType(), "");
            } else {
                uploadFileContent(uploadFile.getName(), uploadFile.getId(),
                        uploadFile.getMimeType(), false, "");
            }
        }
    }

    /**
     * Builds a FileMessage for a local file URI, opens a stream on its path, registers an
     * UploadFile, creates a SENDING room event when there is a room, and starts the cache upload
     * whose listener drives status, progress and completion. A null path, or a failure while
     * filling file info or opening the file, is logged and returns before anything is registered.
     */
    public final void uploadFileContent(@Nullable final String name, @Nullable final String filePath,
                                        @Nullable final String mimeType, boolean isEncrypt,
                                        @Nullable String description) {
        if (filePath == null) {
            Log.e(LOG_TAG, "uploadFileContent failed with a null file path");
            return;
        }
        Uri fileUri = Uri.parse(filePath);
        final String localFilePath = fileUri.getPath();
        final InputStream stream;
        final FileMessage fileMessage = new FileMessage();
        fileMessage.url = filePath;
        fileMessage.body = name;

        try {
            // When name was null and fillFileInfo sets no body, the displayed name falls back to
            // the URI's last path segment, such as a.pdf.
            Room.fillFileInfo(context, fileMessage, fileUri, mimeType);
            if (fileMessage.body == null) {
                fileMessage.body = fileUri.getLastPathSegment();
            }
            stream = new FileInputStream(new File(localFilePath));

        } catch (Exception e) {
            Log.e(LOG_TAG, "uploadFileContent failed with " + e.getLocalizedMessage());
            return;
        }

        final Event event;

        // Registered before the upload starts, so cancelUpload, retryUpload and listener updates
        // can reach it by its id.
        final UploadFile file = new UploadFile(filePath != null ? filePath : "",
                name != null ? name : "", filePath != null ? filePath : "",
                mimeType != null ? mimeType : "", 0, 0, null, null);
        uploadFiles.put(file.getId(), file);

        // The event exists only when there is a room, and it is marked SENDING before any content
        // is uploaded.
        if (hasRoom()) {
            event = createEvent(fileMessage);
        } else {
            event = null;
        }

        if (null != event) {
            event.mSentState = Event.SentState.SENDING;
        }

        // The JSON sent along with the upload is built now, so it still carries the local URL.
        // isEncrypt only adds an isSecretKey flag set to true to this JSON.
        JsonElement uploadContent = new Gson().toJsonTree(fileMessage);

        if (isEncrypt) {
            uploadContent.getAsJsonObject().addProperty("isSecretKey", true);
        }

        // Without a media cache, the entry registered above stays in uploadFiles with no upload
        // and no status change.
        if (null != mediasCache) {
            mediasCache.uploadContent(stream, name, mimeType, filePath,
                    ApiClient.apiPrefix, fileMessage.msgtype,
                    room != null ? room.getRoomId() : null,
                    new Gson().toJson(uploadContent), false,
                    description != null ? description : "", new HashMap(),
                    new MXMediaUploadListener() {

                        @Override
                        public void onUploadStart(String mxcUrl) {
                            setFileStatus(file, 1);
                        }

                        @Override
                        public void onUploadCancel(String mxcUrl) {
                            setFileStatus(file, 3);
                        }

                        @SuppressLint("CheckResult")
                        @Override
                        public void onUploadComplete(final String uploadResponse,
                                                     final String mxcUrl) {
                            // Emitting the context through observeOn runs the completion work on
                            // the main thread, whatever thread calls this listener; exceptions
                            // thrown there go to FileMessageErrorLogger.
                            Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Context>() {
                                        @Override
                                        public void accept(Context context) throws IOException {
                                            // Records the server id, reports progress 100 and
                                            // status 5, drops the entry, and then maps the server
                                            // URL to the local path and MIME type in the cache.
                                            file.setNetdiskID(mxcUrl);
                                            setFileProgress(file, 100);
                                            setFileStatus(file, 5);
                                            uploadFiles.remove(file.getId());

                                            mediasCache.saveFileMediaForUrl(mxcUrl, filePath,
                                                    mimeType);
                                            Log.d(LOG_TAG, "Uploaded to " + mxcUrl);

                                            // The message now points at the server URL, and both
                                            // the callback and the updated event see this changed
                                            // object.
                                            fileMessage.url = mxcUrl;
                                            if (mediaMessageCallback != null) {
                                                mediaMessageCallback.invoke(fileMessage);
                                            }

                                            // The event's content is replaced with the final
                                            // message and the room's events are flushed to the
                                            // store. The listener then gets the event with a
                                            // one-element list holding the room id, or an empty
                                            // string if the room has none.
                                            if (hasRoom() && event != null) {
                                                event.updateContent(JsonUtils.toJson(fileMessage));
                                                MXSession session = ServiceLocator.getInstance()
                                                        .getSessionManager().getCurrentSession();
                                                if (session != null) {
                                                    MXDataHandler dataHandler = session.getDataHandler();
                                                    if (dataHandler != null) {
                                                        IMXStore store = dataHandler.getStore();
                                                        if (store != null) {
                                                            store.flushRoomEvents(room != null
                                                                    ? room.getRoomId() : null);
                                                        }
                                                    }
                                                }
                                                if (uploadListener != null) {
                                                    String roomId = room != null ? room.getRoomId() : null;
                                                    uploadListener.onEventAvailable2(
                                                            event, new ArrayList<>(Arrays.asList(
                                                                    roomId != null ? roomId : "")));
                                                }
                                            }
                                            // The file stream opened before the upload is closed
                                            // here, at the end of completion handling.
                                            stream.close();
                                        }
                                    }, FileMessageErrorLogger.INSTANCE);
                        }

                        @Override
                        public void onUploadProgress(String anUrl, UploadStats uploadStats) {
                            super.onUploadProgress(anUrl, uploadStats);
                            // When stats are null, the previous progress value is reported again
                            // rather than being reset.
                            setFileProgress(file, uploadStats != null
                                    ? uploadStats.mProgress : file.getProgress());
                        }

                        @Override
                        public void onUploadError(String uploadResponse, int code, String errorMsg) {
                            // The response code and status 4 are recorded for every failure; the
                            // toast and the UNDELIVERABLE marking happen only when an event
                            // exists, which requires a room.
                            file.setRspCode(code);
                            setFileStatus(file, 4);
                            if (event != null) {
                                showSendError(code, errorMsg, event);
                            }
                        }

                    });
        }
    }

    /**
     * Null and empty lists are ignored; otherwise the items are dispatched one by one in list
     * order.
     */
    public final void sendMediaItems(@Nullable ArrayList<UploadItem> itemList) {
        if (itemList != null) {
            if (itemList.isEmpty()) {
                return;
            }
            Iterator iterator = itemList.iterator();
            while (iterator.hasNext()) {
                sendMediaItem((UploadItem) iterator.next());
            }
        }
    }

    /**
     * Affects only events created after the call, since createEvent reads the flag each time it
     * runs.
     */
    public final void setStoreOutgoingEvents(boolean storeOutgoingEvents) {
        this.storeOutgoingEvents = storeOutgoingEvents;
    }

    @Nullable
    public final UploadListener getUploadListener() {
        return this.uploadListener;
    }

    /**
     * Returns 0 when the thumbnail path is empty or the thumbnail file does not exist, and 1 when
     * the video path is empty or the video file is missing. The length-based expression is reached
     * only when both files exist.
     */
    private float calculateSizeRatio(String imageUri, String videoUri) {
        float ratio = 1f;
        if (!TextUtils.isEmpty(imageUri)) {
            if (TextUtils.isEmpty(videoUri)) {
                return ratio;
            }
            File thumbnail = new File(imageUri);
            File video = new File(videoUri);
            if (thumbnail.exists()) {
                if (!video.exists()) {
                    return ratio;
                }
                long thumbnailLength = thumbnail.length();
                long videoLength = video.length();
                return Math.min((long) 1, thumbnailLength / (thumbnailLength + videoLength));
            }
        }
        return 0f;
    }

    /**
     * Routes by MIME type prefix: "image/" and "video/" get their own paths, and a null or other
     * type is sent as a plain file.
     */
    private void sendMediaItem(UploadItem uploadItem) {
        String mimeType = uploadItem.getMimeType(context);
        if (mimeType != null && mimeType.startsWith("image/")) {
            sendImageItem(uploadItem);
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            sendVideoItem(uploadItem);
        } else {
            sendFileItem(uploadItem);
        }
    }

    /**
     * Copies the picked video into the media cache and works from that copy: the string saveMedia
     * returns is treated as a local file URI by every later step. A thumbnail is made from the
     * copy; if none can be made, the video is sent as a plain file.
     */
    private void sendVideoItem(UploadItem uploadItem) {
        final String mimeType = uploadItem.getMimeType(context);
        String fileName = uploadItem.getFileName(context);
        // A null resource from openResource passes a null stream to saveMedia.
        ResourceUtils.Resource media = ResourceUtils.openResource(context, Uri.parse(uploadItem.getFilePath()), mimeType);
        String contentUrl = mediasCache != null ? mediasCache.saveMedia(media != null ?
                media.stream : null, null, mimeType) : null;

        String thumbnailUrl = getVideoThumbnailUrl(contentUrl);
        sendMediaContent(fileName, contentUrl, thumbnailUrl, mimeType,
                uploadItem.getDescription() == null ? "" : uploadItem.getDescription());
        // The source resource is closed only after the cache copy was made and sending was started
        // from that copy.
        if (null != media) {
            media.close();
        }
    }

    /**
     * Follows the same copy-then-send path as videos, without a thumbnail; the upload is always
     * unencrypted.
     */
    private void sendFileItem(UploadItem uploadItem) {
        String mimeType = uploadItem.getMimeType(context);
        String fileName = uploadItem.getFileName(context);
        ResourceUtils.Resource media = ResourceUtils.openResource(context, Uri.parse(uploadItem.getFilePath()), mimeType);
        String contentUrl = mediasCache != null ? mediasCache.saveMedia(media != null ?
                media.stream : null, null, mimeType) : null;
        uploadFileContent(fileName, contentUrl, mimeType, false,
                uploadItem.getDescription() == null ? "" : uploadItem.getDescription());
        if (null != media) {
            media.close();
        }
    }

    /**
     * The source is closed before sending here, because everything after it reads the cached copy
     * at imageUrl instead.
     */
    private void sendImageItem(UploadItem uploadItem) {
        String mimeType = uploadItem.getMimeType(context);
        ResourceUtils.Resource media = ResourceUtils.openResource(context, Uri.parse(uploadItem.getFilePath()), mimeType);
        String imageUrl = mediasCache != null ? mediasCache.saveMedia(media != null ?
                media.stream : null, null, mimeType) : null;
        if (null != media) {
            media.close();
        }
        String desc = uploadItem.getDescription() == null ? "" : uploadItem.getDescription();
        sendImageMessage(uploadItem.getFileName(context), imageUrl, mimeType, desc);
    }

    /**
     * Asks the cache to stop the upload under this id, removes the entry, then reports status 3,
     * so the listener sees the cancel for an entry already gone from the map. Ids that are not
     * tracked do nothing.
     */
    public final void cancelUpload(@NotNull String id) {
        final UploadFile file = uploadFiles.get(id);
        if (file != null) {
            if (mediasCache != null) {
                mediasCache.cancelUpload(file.getId());
            }
            uploadFiles.remove(id);
            setFileStatus(file, 3);
        }
    }

    /**
     * For image types, reads the image bounds and asks ImageSizeHelperKt for a preferred size.
     * When one exists, resizing runs on a background thread and the resized file is uploaded from
     * the main thread. For other types, when there is no preferred size, or after any exception,
     * the file at filePath is uploaded unchanged. A null path sends nothing.
     */
    private void sendImageMessage(final String name, final String filePath, final String mimeType,
                                  @Nullable final String description) {
        if (null == filePath) {
            return;
        }
        // Stays true unless the resize thread is started; in that case the direct upload at the
        // end is skipped, so the image is not sent twice.
        boolean needWorkerThread = true;

        if (mimeType != null && mimeType.startsWith("image/")) {
            try {
                Uri originalUri = Uri.parse(filePath);
                final String filename = originalUri.getPath();

                // The rotation angle is read from the original URI and passed to resizeImage along
                // with the sizes.
                final int rotationAngle = ImageUtils.getRotationAngleForBitmap(context, originalUri);
                final InputStream fileStream = new FileInputStream(new File(filename));
                // decode only the bounds to compute the target size
                final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Preset to -1, so a bounds decode that fails or runs out of memory hands -1 sizes
                // to computeSizes.
                bitmapOptions.outWidth = -1;
                bitmapOptions.outHeight = -1;

                try {
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled in and
                    // no bitmap pixels are allocated.
                    BitmapFactory.decodeStream(fileStream, null, bitmapOptions);
                } catch (OutOfMemoryError outOfMemoryError) {
                    Log.e(LOG_TAG, "sendImageMessage out of memory error : "
                            + outOfMemoryError.getMessage());
                }

                final ImageSizes resizeInfo = ImageSizeHelperKt.computeSizes(bitmapOptions.outWidth, bitmapOptions.outHeight);
                // This stream served only the bounds decode; resizeImage receives the path, not
                // this stream.
                fileStream.close();
                final ImageSize primary = resizeInfo.getPreferredSize();
                if (primary != null) {
                    needWorkerThread = false;
                    Thread thread = new Thread(new Runnable() {
                        public final void run() {
                            // The URL returned by resizeImage, built from the original size, the
                            // preferred size and the rotation, is uploaded instead of filePath.
                            final String fileUrl = ImageSizeHelperKt.resizeImage(context, mediasCache, filePath, filename != null ? filename : "",
                                    resizeInfo.getOriginal(), primary, rotationAngle);
                            Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Context>() {
                                        @Override
                                        public void accept(Context context) {
                                            forwardImageUpload(fileUrl, name, mimeType, description == null ? "" : description);
                                        }
                                    }, ImageMessageErrorLogger.INSTANCE);
                        }
                    });
                    // The resize runs on a low-priority plain thread, and the upload is then
                    // started on the main thread.
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "sendImageMessage failed " + e.getMessage());
            }
        }

        if (needWorkerThread) {
            forwardImageUpload(filePath, name, mimeType, description != null ? description : "");
        }
    }

    private void forwardImageUpload(String filePath, String name, String mimeType, String description) {
        uploadImageContent(filePath, name, mimeType, description);
    }

    /**
     * Makes a MINI_KIND frame thumbnail from the video's local path and saves it through the
     * cache. It returns null for an empty uri, a missing cache or any exception, and that null
     * makes sendMediaContent send the video as a plain file.
     */
    private String getVideoThumbnailUrl(String uri) {
        String thumbnailUrl = null;
        if (!TextUtils.isEmpty(uri)) {
            try {
                Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(Uri.parse(uri).getPath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                thumbnailUrl = mediasCache != null ? mediasCache.saveBitmap(thumbBitmap, null) : null;
            } catch (Exception e) {
                Log.e(LOG_TAG, "getVideoThumbnailUrl failed with " + e.getLocalizedMessage());
            }
        }
        return thumbnailUrl;
    }

    private boolean hasRoom() {
        return room != null;
    }

    /**
     * Works out the thumbnail's share of the progress scale before the thumbnail phase starts; the
     * content phase later gets 1 minus this share.
     */
    private void sendVideoContent(String name, String thumbnailUrl, String thumbnailMimeType,
                                  String contentUrl, String contentMimeType, String description) {
        float sizeRatio = calculateSizeRatio(thumbnailUrl, contentUrl);
        sendVideoMessage(name, thumbnailUrl, thumbnailMimeType, contentUrl,
                contentMimeType, sizeRatio, description);
    }

    /**
     * First phase of a video upload. It uploads the thumbnail file under the video's UploadFile
     * entry, scales that progress by sizeRatio, and on completion starts forwardVideoContent for
     * the content. No room event exists yet, so a thumbnail failure sets status 4 without showing
     * a toast.
     */
    private void sendVideoMessage(final String name, final String thumbnailUrl,
                                  final String thumbnailMimeType, final String contentUrl,
                                  final String contentMimeType, final float sizeRatio,
                                  final String description) {
        Uri thumbnailUri = null;
        try {
            // A parse failure is only logged; a null thumbnailUri then makes the File constructor
            // throw, and the next catch turns that into an early return.
            thumbnailUri = Uri.parse(thumbnailUrl);
        } catch (Exception e) {
            Log.e(LOG_TAG, "uploadVideoContent failed with " + e.getLocalizedMessage());
        }
        // A one-element array lets the anonymous listener close the stream that this method opens.
        final InputStream[] stream = {null};

        try {
            stream[0] = new FileInputStream(new File(thumbnailUri != null ? thumbnailUri.getPath() : null));
        } catch (Exception e) {
            Log.e(LOG_TAG, "uploadVideoContent : media parsing failed " + e.getLocalizedMessage());
            InputStream inputStream = stream[0];
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    // A failure while closing the stream is rethrown to the caller instead of
                    // being logged.
                    throw rethrow(closeError);
                }
            }
            return;
        }

        // Built from contentUrl, name, the thumbnail path and the content MIME type.
        // forwardVideoContent later looks the entry up by contentUrl and uploads nothing if it is
        // absent.
        final UploadFile uploadFile = new UploadFile(contentUrl != null ? contentUrl : "", name != null ? name : "",
                thumbnailUrl != null ? thumbnailUrl : "", contentMimeType != null ? contentMimeType : "", 0, 0, null, null);
        uploadFiles.put(uploadFile.getId(), uploadFile);

        if (null != mediasCache) {
            final InputStream imageStream = stream[0];
            final String mimeType = thumbnailMimeType;
            final String filepath = thumbnailUrl;
            // The thumbnail goes up with an empty name and empty message JSON under msgtype
            // m.video; the real message is built only in the content phase.
            mediasCache.uploadContent(imageStream, "", mimeType, filepath,
                    ApiClient.apiPrefix, "m.video",
                    this.room != null ? this.room.getRoomId() : null, "",
                    true, description != null ? description : "", new HashMap(),
                    new MXMediaUploadListener() {

                        @Override
                        public void onUploadStart(String mxcUrl) {
                            setFileStatus(uploadFile, 1);
                        }

                        @Override
                        public void onUploadCancel(String mxcUrl) {
                            setFileStatus(uploadFile, 3);
                        }

                        @SuppressLint("CheckResult")
                        @Override
                        public void onUploadComplete(final String uploadResponse,
                                                     final String thumbnailMxcUrl) {
                            Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Context>() {
                                        @Override
                                        public void accept(Context context) throws IOException {
                                            // The content phase continues only when the response
                                            // equals the local thumbnail path. The thumbnail is
                                            // first saved in the cache with the screen-derived
                                            // size, and the entry stays tracked.
                                            if (Intrinsics.areEqual(uploadResponse, thumbnailUrl)) {
                                                mediasCache.saveFileMediaForUrl(thumbnailMxcUrl,
                                                        thumbnailUrl, thumbnailWidth,
                                                        thumbnailHeight, thumbnailMimeType,
                                                        true);
                                                // Passing 1 - sizeRatio sets the content phase's
                                                // scale. With sizeRatio 0.25, thumbnail progress 80
                                                // shows as 20, content progress 80 as 60, and
                                                // completion sets 100.
                                                forwardVideoContent(name, thumbnailUrl,
                                                        thumbnailMxcUrl, thumbnailMimeType,
                                                        contentUrl, contentMimeType,
                                                        1 - sizeRatio, description);
                                                Log.e(LOG_TAG, "upload video thumbnail succeed!!!");
                                            }
                                            stream[0].close();
                                        }
                                    }, VideoThumbnailErrorLogger.INSTANCE);
                        }

                        @Override
                        public void onUploadProgress(String anUrl, UploadStats uploadStats) {
                            super.onUploadProgress(anUrl, uploadStats);
                            // The cast truncates: progress 50 with sizeRatio 0.3 gives 15, and 33
                            // gives 9.
                            setFileProgress(uploadFile, uploadStats != null ?
                                    (int) (uploadStats.mProgress * sizeRatio) : uploadFile.getProgress());
                        }

                        @Override
                        public void onUploadError(String uploadResponse, int code, String errorMsg) {
                            uploadFile.setRspCode(code);
                            setFileStatus(uploadFile, 4);
                        }
                    });
        }
    }

    /**
     * A null thumbnail sends the content as an unencrypted plain file; otherwise the two-phase
     * video path runs with a JPEG thumbnail type.
     */
    private void sendMediaContent(String name, String contentUrl, String thumbnailUrl,
                                  String mimeType, String description) {
        if (null == thumbnailUrl) {
            uploadFileContent(name, contentUrl, mimeType, false, description);
        } else {
            sendVideoContent(name, thumbnailUrl, "image/jpeg",
                    contentUrl, mimeType, description);
        }
    }

    /**
     * Second phase of a video upload, run on the main thread after the thumbnail completes. It
     * builds the VideoMessage with the thumbnail's server URL, opens the content file, creates the
     * room event and uploads the content under the existing UploadFile entry. A failure while
     * filling info or opening the file is logged and returns, leaving the entry in the map.
     */
    private void forwardVideoContent(String name, final String thumbnailUrl, final String thumbnailMxcUrl,
                                     final String thumbnailMimeType, String contentUrl,
                                     String contentMimeType, final float sizeRatio,
                                     @Nullable String description) throws IOException {
        final Event event;
        final VideoMessage videoMessage = new VideoMessage();
        videoMessage.body = name;
        videoMessage.url = contentUrl;
        Uri contentUri;
        Uri thumbnailUri;
        try {
            contentUri = Uri.parse(contentUrl);
            thumbnailUri = Uri.parse(thumbnailUrl);

            // unknown duration
            long videoDuration = -1L;
            Room.fillVideoInfo(this.context, videoMessage, contentUri, contentMimeType, thumbnailUri,
                    thumbnailMimeType, videoDuration);

            if (videoMessage.body == null) {
                videoMessage.body = contentUri != null ? contentUri.getLastPathSegment() : null;
            }

            // The thumbnail's server URL is set now, so the JSON sent with the content upload
            // already refers to it.
            videoMessage.info.thumbnail_url = thumbnailMxcUrl;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "uploadVideoContent failed with " + ex.getLocalizedMessage());
            return;
        }

        final InputStream[] stream = {null};

        try {
            stream[0] = new FileInputStream(new File(contentUri != null ? contentUri.getPath() : null));
        } catch (Exception ex) {
            Log.e(LOG_TAG, "uploadVideoContent : media parsing failed " + ex.getLocalizedMessage());
            InputStream inputStream = stream[0];
            if (inputStream != null) {
                inputStream.close();
            }
            return;
        }

        // Goes on only if the entry from the thumbnail phase is still tracked; a video cancelled
        // in between has been removed, so it gets no content upload and no event.
        final UploadFile uploadFile = uploadFiles.get(contentUrl);
        if (null != uploadFile) {
            // The room event is created only at this point, after the thumbnail reached the
            // server, so a failed thumbnail leaves no outgoing event.
            if (hasRoom()) {
                event = createEvent(videoMessage);
            } else {
                event = null;
            }

            if (null != event) {
                event.mSentState = Event.SentState.SENDING;
            }

            if (null != mediasCache) {
                final String finalContentMimeType = contentMimeType;
                final String finalContentUrl = contentUrl;
                mediasCache.uploadContent(stream[0], name, contentMimeType, contentUrl, ApiClient.apiPrefix,
                        "m.video", room != null ? room.getRoomId() : null, new Gson().toJson(videoMessage),
                        false, description != null ? description : "", new HashMap(),
                        new MXMediaUploadListener() {

                            // The status is left as the thumbnail phase set it.
                            @Override
                            public void onUploadStart(String mxcUrl) { }

                            @Override
                            public void onUploadCancel(String mxcUrl) {
                                setFileStatus(uploadFile, 3);
                            }

                            @SuppressLint("CheckResult")
                            @Override
                            public void onUploadComplete(final String uploadResponse,
                                    final String contentMxcUrl) {
                                Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Context>() {
                                            @Override
                                            public void accept(Context context) throws IOException {
                                                // Completion is applied only when the response
                                                // equals the local content path; the stream is
                                                // closed in either case.
                                                if (Intrinsics.areEqual(uploadResponse, finalContentUrl)) {

                                                    uploadFile.setNetdiskID(contentMxcUrl);
                                                    setFileProgress(uploadFile, 100);
                                                    setFileStatus(uploadFile, 5);
                                                    uploadFiles.remove(uploadFile.getId());

                                                    mediasCache.saveFileMediaForUrl(contentMxcUrl, finalContentUrl,
                                                            finalContentMimeType);

                                                    // thumbnail_url is set again and url is switched to
                                                    // the server URL before the callback and the event
                                                    // update see the message.
                                                    videoMessage.info.thumbnail_url = thumbnailMxcUrl;
                                                    videoMessage.url = contentMxcUrl;
                                                    if (null != mediaMessageCallback) {
                                                        mediaMessageCallback.invoke(videoMessage);
                                                    }
                                                    if (hasRoom() && null != event) {
                                                        event.updateContent(JsonUtils.toJson(videoMessage));
                                                        MXSession session = ServiceLocator.getInstance()
                                                                .getSessionManager().getCurrentSession();
                                                        if (session != null) {
                                                            MXDataHandler dataHandler = session.getDataHandler();
                                                            if (dataHandler != null) {
                                                                IMXStore store = dataHandler.getStore();
                                                                if (store != null) {
                                                                    store.flushRoomEvents(room != null
                                                                            ? room.getRoomId() : null);
                                                                }
                                                            }
                                                        }
                                                        if (null != uploadListener) {
                                                            String roomId = room != null ? room.getRoomId() : null;
                                                            uploadListener.onEventAvailable2(
                                                                    event, new ArrayList<>(Arrays.asList(
                                                                            roomId != null ? roomId : "")));
                                                        }
                                                    }
                                                }
                                                stream[0].close();
                                            }
                                        }, VideoMessageErrorLogger.INSTANCE);
                            }

                            @Override
                            public void onUploadProgress(String anUrl, UploadStats uploadStats) {
                                // Progress is scaled by the share passed in, which is 1 minus the
                                // thumbnail's share.
                                setFileProgress(uploadFile, uploadStats != null ?
                                        (int) (uploadStats.mProgress * sizeRatio) : uploadFile.getProgress());
                            }

                            @Override
                            public void onUploadError(String uploadResponse, int code, String errorMsg) {
                                uploadFile.setRspCode(code);
                                setFileStatus(uploadFile, 4);
                                if (null != event) {
                                    showSendError(code, errorMsg, event);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Marks the event UNDELIVERABLE at once, then shows a long toast through a Single run by
     * asyncIO. The toast shows errorMsg, or the file_upload_error string when errorMsg is null.
     * Failures in that chain go to ErrorLogger.
     */
    @SuppressLint("CheckResult")
    private void showSendError(int code, final String errorMsg, final Event event) {
        event.mSentState = Event.SentState.UNDELIVERABLE;
        Single<Event> singleObservable = Single.just(event);
        RxExtensionsKt.asyncIO(singleObservable).subscribe(new Consumer<Event>() {
            public final void showError(Event event) {
                if (errorMsg == null) {
                    Toast.makeText(context,
                            context.getString(R.string.file_upload_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void accept(Event event) {
                showError(event);
            }
        }, ErrorLogger.INSTANCE);
    }

    /**
     * Returns null without a room. Otherwise it builds an event from the message with the current
     * user as sender, or null when there is no session.
     */
    private Event createEvent(Message message) {
        Event event;
        if (room != null) {
            MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
            String msgUserId = session != null ? session.getMyUserId() : null;
            String msgRoomId = room.getRoomId();
            event = new Event(message, msgUserId, msgRoomId);

            // While the flag is set, the event is stored in the room and the store is committed
            // before the caller starts the upload.
            if (storeOutgoingEvents) {
                room.storeOutgoingEvent(event);
                MXSession currentSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
                if (currentSession != null) {
                    MXDataHandler dataHandler = currentSession.getDataHandler();
                    if (dataHandler != null) {
                        IMXStore store = dataHandler.getStore();
                        if (store != null) {
                            store.commit();
                        }
                    }
                }
            }
            return event;
        }
        return null;
    }

    /**
     * Updates the entry, then notifies the listener with the value read back from the entry.
     */
    private void setFileProgress(UploadFile file, int progress) {
        file.setProgress(progress);
        if (null != uploadListener) {
            uploadListener.onProgressChanged2(file.getId(), file.getProgress());
        }
    }

    /**
     * Same pattern as setFileProgress: the entry's status is updated first, then the listener gets
     * the id and the stored status.
     */
    private void setFileStatus(UploadFile file, int status) {
        file.setStatus(status);
        if (null != uploadListener) {
            uploadListener.onStatusChanged2(file.getId(), file.getStatus());
        }
    }

    /**
     * Uploads an image from its URI path. It fills image info, picks a display name, reuses any
     * entry already tracked under filePath, creates a SENDING room event, and starts the upload. A
     * failure before the upload closes any opened stream and returns.
     */
    private void uploadImageContent(final String filePath, final String name, final String mimeType,
                                    @Nullable final String description) {
        final InputStream[] stream = {null};

        final ImageMessage imageMessage = new ImageMessage();
        imageMessage.url = filePath;
        imageMessage.body = name;
        try {
            Uri imageUri = Uri.parse(filePath);
            String filename = imageUri.getPath();
            File file = new File(filename);
            stream[0] = new FileInputStream(file);
            // Image info is filled only when the message has none yet.
            if (imageMessage.info == null) {
                Room.fillImageInfo(context, imageMessage, imageUri, mimeType);
            }
            CharSequence body = imageMessage.body;
            // The flag is true when the body is null or empty. The name then falls back to the
            // last path segment, and to "Image" if that is empty too.
            boolean isNotEmpty = body == null || body.length() == 0;
            if (isNotEmpty) {
                imageMessage.body = imageUri.getLastPathSegment();
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "uploadImageContent failed with " + ex.getMessage());
            InputStream inputStream = stream[0];
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    throw rethrow(closeError);
                }
            }
            return;
        }

        if (TextUtils.isEmpty(imageMessage.body)) {
            imageMessage.body = "Image";
        }
        Event event = null;
        // An entry already tracked under filePath, as on a retry, is reused; otherwise a new one
        // is registered under its own id.
        final UploadFile[] uploadFile = {uploadFiles.get(filePath)};
        if (null == uploadFile[0]) {
            uploadFile[0] = new UploadFile(filePath != null ? filePath : "",
                    name != null ? name : "", filePath != null ? filePath : "",
                    mimeType != null ? mimeType : "", 0, 0, null, null);
            uploadFiles.put(uploadFile[0].getId(), uploadFile[0]);
        }

        if (hasRoom()) {
            event = createEvent(imageMessage);
        }

        if (event != null) {
            event.mSentState = Event.SentState.SENDING;
        }
        // Copied into a final local because the anonymous listener below can only capture
        // effectively final variables.
        final Event finalEvent = event;

        if (null != mediasCache) {
            InputStream inputStream = stream[0];
            final String mimeType2 = mimeType;
            // The display name chosen above is the upload name, and the JSON still holds the local
            // URL.
            mediasCache.uploadContent(inputStream, imageMessage.body, mimeType2,
                    filePath, ApiClient.apiPrefix, "m.image",
                    room != null ? room.getRoomId() : null,
                    new Gson().toJson(imageMessage), false,
                    description != null ? description : "", new HashMap(),
                    new MXMediaUploadListener() {
                        @Override
                        public void onUploadStart(String mxcUrl) {
                            setFileStatus(uploadFile[0], 1);
                        }

                        @Override
                        public void onUploadCancel(String mxcUrl) {
                            setFileStatus(uploadFile[0], 3);
                        }

                        @SuppressLint("CheckResult")
                        @Override
                        public void onUploadComplete(final String uploadResponse,
                                                     final String mxcUrl) {
                            // Runs the same completion steps as plain files on the main thread,
                            // with ImageMessageErrorLogger catching failures and the stream closed
                            // at the end.
                            Observable.just(context).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Context>() {
                                        @Override
                                        public void accept(Context context) throws IOException {
                                            uploadFile[0].setNetdiskID(mxcUrl);
                                            setFileProgress(uploadFile[0], 100);
                                            setFileStatus(uploadFile[0], 5);
                                            uploadFiles.remove(uploadFile[0].getId());

                                            mediasCache.saveFileMediaForUrl(mxcUrl, filePath, mimeType2);

                                            imageMessage.url = mxcUrl;
                                            if (null != mediaMessageCallback) {
                                                mediaMessageCallback.invoke(imageMessage);
                                            }
                                            if (hasRoom() && finalEvent != null) {
                                                finalEvent.updateContent(JsonUtils.toJson(imageMessage));
                                                MXSession session = ServiceLocator.getInstance()
                                                        .getSessionManager().getCurrentSession();
                                                if (session != null) {
                                                    MXDataHandler dataHandler = session.getDataHandler();
                                                    if (dataHandler != null) {
                                                        IMXStore store = dataHandler.getStore();
                                                        if (store != null) {
                                                            store.flushRoomEvents(room != null
                                                                    ? room.getRoomId() : null);
                                                        }
                                                    }
                                                }
                                                if (uploadListener != null) {
                                                    String roomId = room != null ? room.getRoomId() : null;
                                                    uploadListener.onEventAvailable2(finalEvent,
                                                            new ArrayList<>(Arrays.asList(
                                                                    roomId != null ? roomId : "")));
                                                }
                                            }
                                            stream[0].close();
                                        }
                                    }, ImageMessageErrorLogger.INSTANCE);
                        }

                        @Override
                        public void onUploadProgress(String anUrl, UploadStats uploadStats) {
                            super.onUploadProgress(anUrl, uploadStats);
                            // When stats are null, the entry keeps its previous progress.
                            setFileProgress(uploadFile[0], uploadStats != null ?
                                    uploadStats.mProgress : uploadFile[0].getProgress());
                        }

                        @Override
                        public void onUploadError(String uploadResponse, int code, String errorMsg) {
                            // The error toast and UNDELIVERABLE marking happen only for a room
                            // event; without a room, status 4 is the only signal.
                            uploadFile[0].setRspCode(code);
                            setFileStatus(uploadFile[0], 4);
                            if (null != finalEvent) {
                                showSendError(code, errorMsg, finalEvent);
                            }
                        }

                    });
        }
    }

    // Lets a checked exception propagate without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so the erased cast lets the
        // checked exception propagate unchanged; the RuntimeException return type only lets
        // callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    /**
     * Holds nothing; with its private constructor, the only instance is FileUploader's static
     * Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
