// Stand-in for the Matrix client SDK's MXMediaUploadListener: only the members this project calls.
package org.gallarel.androidsdk.listeners;

public class MXMediaUploadListener implements IMXMediaUploadListener {
    @Override
    public void onUploadStart(String uploadId) {
    }

    @Override
    public void onUploadProgress(String uploadId, UploadStats uploadStats) {
    }

    @Override
    public void onUploadCancel(String uploadId) {
    }

    @Override
    public void onUploadError(String uploadId, int serverResponseCode, String serverErrorMessage) {
    }

    @Override
    public void onUploadComplete(String uploadId, String contentUri) {
    }
}
