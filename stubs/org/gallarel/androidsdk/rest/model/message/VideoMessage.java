// Stand-in for the Matrix client SDK's VideoMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class VideoMessage extends MediaMessage {
    public VideoInfo info;
    public String url;
    public EncryptedFileInfo file;

    public VideoMessage() {
        msgtype = MSGTYPE_VIDEO;
    }

    @Override
    public String getUrl() {
        if (url != null) {
            return url;
        }
        return file != null ? file.url : null;
    }

    @Override
    public void setUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String url) {
        if (encryptionResult != null) {
            file = encryptionResult.mEncryptedFileInfo;
            file.url = url;
            this.url = null;
        } else {
            this.url = url;
        }
    }

    @Override
    public String getThumbnailUrl() {
        if (info == null) {
            return null;
        }
        return info.thumbnail_file != null ? info.thumbnail_file.url : info.thumbnail_url;
    }

    @Override
    public void setThumbnailUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String url) {
        if (encryptionResult != null) {
            info.thumbnail_file = encryptionResult.mEncryptedFileInfo;
            info.thumbnail_file.url = url;
            info.thumbnail_url = null;
        } else {
            info.thumbnail_url = url;
        }
    }

    @Override
    public String getMimeType() {
        if (info != null) {
            return info.mimetype;
        }
        return file != null ? file.mimetype : null;
    }

    public VideoMessage deepCopy() {
        VideoMessage copy = new VideoMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        copy.url = url;
        copy.info = info != null ? info.deepCopy() : null;
        copy.file = file != null ? file.deepCopy() : null;
        return copy;
    }
}
