// Stand-in for the Matrix client SDK's IMXMediaDownloadListener: only the members this project calls.
package org.gallarel.androidsdk.listeners;

import com.google.gson.JsonElement;

/** Told how a media download goes. */
public interface IMXMediaDownloadListener {
    /** Progress of a download. */
    class DownloadStats {
        public String mDownloadId;
        public int mProgress;
        public int mDownloadedSize;
        public int mFileSize;
        public int mElapsedTime;
        public int mEstimatedRemainingTime;
        public int mBitRate;
    }

    void onDownloadStart(String downloadId);

    void onDownloadProgress(String downloadId, DownloadStats stats);

    void onDownloadComplete(String downloadId);

    void onDownloadError(String downloadId, JsonElement jsonElement);

    void onDownloadCancel(String downloadId);
}
