package com.syvonix.finochat.util;

import android.content.Context;
import android.os.Environment;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Exports the session's room keys, encrypted with the given password, into a text file and hands
 * back its path: in the app's download folder when local, else in the cache folder (to be
 * uploaded by the caller).
 */
public final class RoomKeyExporter {

    private RoomKeyExporter() {
    }

    public static void exportRoomKeys2(MXSession session, final Context context, String password,
                                       final boolean isLocal, final ApiCallback<String> callback) {
        session.getCrypto().exportRoomKeys(password, new SimpleApiCallback<byte[]>(callback) {
            @Override
            public void onSuccess(byte[] bytes) {
                File dir = isLocal ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : context.getCacheDir();
                if (dir == null) {
                    dir = context.getFilesDir();
                }
                dir.mkdirs();
                File file = new File(dir, "fino-keys-" + System.currentTimeMillis() + ".txt");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                } catch (Exception e) {
                    callback.onUnexpectedError(e);
                    return;
                }
                callback.onSuccess(file.getAbsolutePath());
            }
        });
    }
}
