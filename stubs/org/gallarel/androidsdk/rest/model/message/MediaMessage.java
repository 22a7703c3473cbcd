// Stand-in for the Matrix client SDK's MediaMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;

/** A message that carries a media (url, optional thumbnail). */
public class MediaMessage extends Message {
    public String getUrl() {
        return null;
    }

    public void setUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String url) {
    }

    public String getThumbnailUrl() {
        return null;
    }

    public void setThumbnailUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String url) {
    }

    public String getMimeType() {
        return null;
    }

    /** True while the media still points at a local file (before upload). */
    public boolean isLocalContent() {
        return isLocal(getUrl());
    }

    public boolean isThumbnailLocalContent() {
        return isLocal(getThumbnailUrl());
    }

    private static boolean isLocal(String url) {
        return url != null && (url.startsWith("file://") || url.startsWith("content://") || url.startsWith("/"));
    }
}
