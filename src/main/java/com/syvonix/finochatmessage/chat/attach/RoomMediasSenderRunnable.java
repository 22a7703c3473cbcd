/*
 * Wraps one media send as a Runnable so it can be queued or posted. It captures every argument at
 * construction and passes them unchanged to RoomMediasSender.sendMedia when run. The fields are
 * final, so the send uses the references given when the task was created, not values current at
 * run time.
 */
package com.syvonix.finochatmessage.chat.attach;

import com.syvonix.finochat.repository.upload.UploadListener;
import com.syvonix.finochat.repository.upload.UploadItem;

public final class RoomMediasSenderRunnable implements Runnable {
    private final RoomMediasSender sender;
    private final String filePath;
    private final String fileName;
    private final UploadItem uploadRequest;
    private final UploadListener uploadListener;
    private final int mediaType;
    private final String mimeType;
    private final String thumbnailPath;
    private final boolean isVideo;
    private final RoomMediasSender.Callback callback;

    /**
     * Arguments are stored as given, with no null checks; any validation happens inside sendMedia.
     */
    public RoomMediasSenderRunnable(
            RoomMediasSender sender,
            String filePath,
            String fileName,
            UploadItem uploadRequest,
            UploadListener uploadListener,
            int mediaType,
            String mimeType,
            String thumbnailPath,
            boolean isVideo,
            RoomMediasSender.Callback callback
    ) {
        this.sender = sender;
        this.filePath = filePath;
        this.fileName = fileName;
        this.uploadRequest = uploadRequest;
        this.uploadListener = uploadListener;
        this.mediaType = mediaType;
        this.mimeType = mimeType;
        this.thumbnailPath = thumbnailPath;
        this.isVideo = isVideo;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Each run makes exactly one sendMedia call with the captured inputs, so running the same
        // instance twice sends the media twice.
        RoomMediasSender.sendMedia(
                sender,
                filePath,
                fileName,
                uploadRequest,
                uploadListener,
                mediaType,
                mimeType,
                thumbnailPath,
                isVideo,
                callback
        );
    }
}
