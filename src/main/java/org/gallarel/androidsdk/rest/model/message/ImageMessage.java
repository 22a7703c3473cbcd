/*
 * Image message whose media location takes one of two forms: a plain url for unencrypted uploads,
 * or an EncryptedFileInfo carrying its own url. Given an encryption result, the setters store it
 * and null the plain URL. The getters prefer the plain form. The thumbnail follows the same scheme
 * inside ImageInfo.
 */
package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

/**
 * Class representing an image message
 */
public class ImageMessage extends MediaMessage {

    // the file url
    public String url;

    // an encrypted version of the file
    public EncryptedFileInfo file;

    // the media info
    public ImageInfo info;

    @SerializedName("has_original_image")
    public boolean hasOriginalImage;

    public ImageMessage() {
        msgtype = "m.image";
    }

    /**
     * The nested file and info are copied only when non-null, so the copy keeps nulls wherever the
     * original has them.
     */
    public ImageMessage deepCopy() {
        ImageMessage iMessage = new ImageMessage();
        iMessage.msgtype = msgtype;
        iMessage.body = body;
        iMessage.url = url;
        if (file != null) {
            iMessage.file = file.deepCopy();
        }
        if (info != null) {
            iMessage.info = info.deepCopy();
        }
        iMessage.hasOriginalImage = hasOriginalImage;
        return iMessage;
    }

    @Override
    public String getUrl() {
        if (null != url) {
            return url;
        } else if (null != file) {
            return file.url;
        } else {
            return null;
        }
    }

    @Override
    public String getThumbnailUrl() {
        if (null != info) {
            // An encrypted thumbnail wins. When thumbnail_file is set, its url is returned;
            // otherwise the plain thumbnailUrl is returned, which may be null.
            return (null != info.thumbnail_file) ? info.thumbnail_file.url : info.thumbnailUrl;
        } else {
            return null;
        }
    }

    @Override
    public void setUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String url) {
        // The encrypted branch adopts the result's file info, stamps it with the uploaded url, and
        // nulls the plain url so that getUrl falls through to file.url.
        if (null != encryptionResult) {
            file = encryptionResult.mEncryptedFileInfo;
            file.url = url;
            this.url = null;
        } else {
            this.url = url;
        }
    }

    @Override
    public void setThumbnailUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String url) {
        // Requires info to be non-null, because both branches write into it directly.
        if (null != encryptionResult) {
            info.thumbnail_file = encryptionResult.mEncryptedFileInfo;
            info.thumbnail_file.url = url;
            info.thumbnailUrl = null;
        } else {
            info.thumbnailUrl = url;
        }
    }

    @Override
    public String getMimeType() {
        // When both exist, the encrypted file's mimetype takes precedence over the one in info.
        if (file != null) {
            return file.mimetype;
        } else if (info != null) {
            return info.mimetype;
        }
        return null;
    }

    public int getRotation() {
        // Integer.MAX_VALUE marks a missing rotation, which keeps it distinct from a stored
        // rotation of 0.
        if (info == null || info.rotation == null) return Integer.MAX_VALUE;

        return info.rotation;
    }

    public int getOrientation() {
        // A missing orientation reads as 0, so unlike rotation it cannot be told apart from a
        // stored 0.
        if (info == null || info.orientation == null) return 0;

        return info.orientation;
    }
}
