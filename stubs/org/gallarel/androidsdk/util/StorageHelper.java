// Stand-in for the Matrix client SDK's StorageHelper: only the members this project calls.
package org.gallarel.androidsdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Folders the SDK writes files to. */
public class StorageHelper {
    /** The app's own files folder on external storage (or internal when there is none), created. */
    public static File createFileDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }
}
