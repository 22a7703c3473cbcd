// Stand-in for the Matrix client SDK's ContentManager: only the members this project calls.
package org.gallarel.androidsdk.util;

import org.gallarel.androidsdk.HomeServerConnectionConfig;

/** Turns content URIs (mxc://server/id) into download URLs of the homeserver. */
public class ContentManager {
    public static final String MATRIX_CONTENT_URI_SCHEME = "mxc://";
    public static final String URI_PREFIX_CONTENT_API = "/_matrix/media/r0/";

    private final HomeServerConnectionConfig mHsConfig;

    public ContentManager(HomeServerConnectionConfig hsConfig) {
        mHsConfig = hsConfig;
    }

    /** The download URL of a content URI; other URLs are given back as they are. */
    public String getDownloadableUrl(String contentUrl, boolean isEncrypted) {
        if (contentUrl == null) {
            return null;
        }
        if (contentUrl.startsWith(MATRIX_CONTENT_URI_SCHEME)) {
            String serverAndId = contentUrl.substring(MATRIX_CONTENT_URI_SCHEME.length());
            String base = mHsConfig.getHomeserverUri().toString();
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            return base + URI_PREFIX_CONTENT_API + "download/" + serverAndId;
        }
        return contentUrl;
    }

    public String getDownloadableThumbnailUrl(String contentUrl, int width, int height, String method) {
        String url = getDownloadableUrl(contentUrl, false);
        if (url != null && contentUrl.startsWith(MATRIX_CONTENT_URI_SCHEME)) {
            url = url.replace(URI_PREFIX_CONTENT_API + "download/", URI_PREFIX_CONTENT_API + "thumbnail/")
                    + "?width=" + width + "&height=" + height + "&method=" + method;
        }
        return url;
    }
}
