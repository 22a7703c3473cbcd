// Stand-in for the Matrix client SDK's IMXMediaUploadListener: only the members this project calls.
package org.gallarel.androidsdk.listeners;

/** Told how a media upload goes. */
public interface IMXMediaUploadListener {
    /** Progress of an upload. */
    class UploadStats {
        public String mUploadId;
        public int mProgress;
        public int mUploadedSize;
        public int mFileSize;
        public int mElapsedTime;
        public int mEstimatedRemainingTime;
        public int mBitRate;
    }

    void onUploadStart(String uploadId);

    void onUploadProgress(String uploadId, UploadStats uploadStats);

    void onUploadCancel(String uploadId);

    void onUploadError(String uploadId, int serverResponseCode, String serverErrorMessage);

    void onUploadComplete(String uploadId, String contentUri);
}
