/*
 * Copies a media file into the public Downloads directory under a chosen name, tells the media
 * scanner about it and shows the saved path in a toast. It runs as a no-argument action that the
 * media viewer passes along with its storage permission request.
 */
package com.syvonix.finochat.modules.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.util.FileUtils;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.ToastsKt;

final class SaveFileAction extends Lambda implements Function0 {
    final File file;
    final String fileName;
    final Activity activity;

    SaveFileAction(File file, String fileName, Activity activity) {
        super(0);
        this.file = file;
        this.fileName = fileName;
        this.activity = activity;
    }

    public final void saveToGallery() {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A null result means the copy failed: the user sees a save-failed toast, and nothing is
        // scanned or announced.
        File destFile = FileUtils.saveFileInto3(this.file, picturesDir, this.fileName);
        if(destFile == null){
            ToastsKt.toast(this.activity, R.string.save_failed);
            return;
        }
        String filePath = destFile.getAbsolutePath();

        MediaScannerConnection.scanFile(
                activity,
                new String[]{ filePath },
                null,
                ScanCompletedListener.INSTANCE);


        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.parse("file://" + filePath));
        this.activity.sendBroadcast(intent);

        // The success toast joins the saved text to the absolute path of the new file.
        ToastsKt.toast(activity, activity.getString(R.string.saved) + "至" + filePath);
    }

    @Override
    public Object invoke() {
        this.saveToGallery();
        return Unit.INSTANCE;
    }
}
