// Stand-in for the Matrix client SDK's MXMediaDownloadListener: only the members this project calls.
package org.gallarel.androidsdk.listeners;

import com.google.gson.JsonElement;

public class MXMediaDownloadListener implements IMXMediaDownloadListener {
    @Override
    public void onDownloadStart(String downloadId) {
    }

    @Override
    public void onDownloadProgress(String downloadId, DownloadStats stats) {
    }

    @Override
    public void onDownloadComplete(String downloadId) {
    }

    @Override
    public void onDownloadError(String downloadId, JsonElement jsonElement) {
    }

    @Override
    public void onDownloadCancel(String downloadId) {
    }
}
