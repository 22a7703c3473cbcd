// Stand-in for the Matrix client SDK's ResourceUtils: only the members this project calls.
package org.gallarel.androidsdk.util;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;

/** Opens the content behind a URI. */
public class ResourceUtils {
    /** An opened content stream and its mime type. */
    public static class Resource {
        public InputStream mContentStream;
        public String mMimeType;

        public Resource(InputStream contentStream, String mimeType) {
            mContentStream = contentStream;
            mMimeType = mimeType;
        }

        public void close() {
            try {
                mContentStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static Resource openResource(Context context, Uri uri, String mimetype) {
        try {
            InputStream stream = "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : context.getContentResolver().openInputStream(uri);
            String type = mimetype != null ? mimetype : context.getContentResolver().getType(uri);
            return stream != null ? new Resource(stream, type) : null;
        } catch (Exception e) {
            Log.e("ResourceUtils", "openResource failed: " + e.getMessage(), e);
            return null;
        }
    }
}
