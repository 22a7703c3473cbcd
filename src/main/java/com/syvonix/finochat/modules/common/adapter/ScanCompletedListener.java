/*
 * A shared scan callback that only logs the path and the content URI reported by the media
 * scanner, under the ExternalStorage tag.
 */
package com.syvonix.finochat.modules.common.adapter;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.syvonix.finochat.util.AppLogger;

final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanCompletedListener INSTANCE;

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        AppLogger.logger.logDebug("ExternalStorage", "Scanned: " + path + ",Uri:" + uri);
    }

    static {
        ScanCompletedListener instance = new ScanCompletedListener();
        INSTANCE = instance;
    }
}
