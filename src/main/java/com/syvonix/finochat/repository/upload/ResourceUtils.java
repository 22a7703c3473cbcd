package com.syvonix.finochat.repository.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.InputStream;

import org.gallarel.androidsdk.util.Log;

/**
 * Resource utilities
 */
public class ResourceUtils {

    /**
     * Open a resource input stream corresponding to the given URL
     *
     * @param context the application context
     * @param uri     the resource URI
     * @param mimeType the resource mime type if known.
     * @return the resource, or null if opening it failed
     */
    public static ResourceUtils.Resource openResource(Context context, Uri uri, String mimeType) {
        // Stays null if anything below throws. Callers must check for null.
        ResourceUtils.Resource resource = null;

        try {
            // get the mime type
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = context.getContentResolver().getType(uri);

                if (null == mimeType) {
                    // Falls back to the extension of the lowercased URI. The mime type can still
                    // end up null.
                    String filename = uri.toString().toLowerCase();
                    String filetype = MimeTypeMap.getFileExtensionFromUrl(filename);

                    if (null != filetype) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filetype);
                    }
                }
            }

            InputStream is;

            // Grants this package read access to the URI before opening it.
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            is = context.getContentResolver().openInputStream(uri);

            // The stream may be null, which close() tolerates.
            resource = new ResourceUtils.Resource(is, mimeType);
        } catch (Exception e) {
            Log.e("ResourceUtils", "Failed to open resource input stream", e);
        }

        return resource;
    }

    /**
     * Simple resource wrapper
     */
    public static class Resource {

        public InputStream stream;
        public String mimeType;

        public Resource(InputStream stream, String mimeType) {
            this.stream = stream;
            this.mimeType = mimeType;
        }

        /**
         * close the stream.
         */
        public void close() {
            // Repeated calls do nothing once the stream is cleared. If closing throws, the stream
            // stays set while the mime type is already cleared.
            try {
                mimeType = null;

                if (null != stream) {
                    stream.close();
                    stream = null;
                }
            } catch (Exception e) {
                Log.e("ResourceUtils", "Resource.close failed " + e.getLocalizedMessage());
            }
        }
    }

}
