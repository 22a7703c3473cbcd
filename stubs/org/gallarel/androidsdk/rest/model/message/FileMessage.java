// Stand-in for the Matrix client SDK's FileMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class FileMessage extends MediaMessage {
    public FileInfo info;
    public String url;
    public EncryptedFileInfo file;

    public FileMessage() {
        msgtype = MSGTYPE_FILE;
    }

    public FileInfo getInfo() {
        return info;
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
    public String getMimeType() {
        if (info != null) {
            return info.mimetype;
        }
        return file != null ? file.mimetype : null;
    }

    public FileMessage deepCopy() {
        FileMessage copy = new FileMessage();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(FileMessage copy) {
        copy.msgtype = msgtype;
        copy.body = body;
        copy.url = url;
        copy.info = info != null ? info.deepCopy() : null;
        copy.file = file != null ? file.deepCopy() : null;
    }
}
