package org.gallarel.androidsdk.rest.model.message;

public class FileInfo {
    /**
     * The mime type of the file.
     */
    public String mimetype;

    /**
     * The size of the file in bytes.
     */
    public Long size;

    /**
     * The duration
     */
    public Long duration;

    /**
     * String and Long are immutable, so the copy shares no mutable state. A null size or duration
     * stays null.
     */
    public FileInfo deepCopy() {
        FileInfo vFileInfo = new FileInfo();
        vFileInfo.mimetype = mimetype;
        vFileInfo.size = size;
        vFileInfo.duration = duration;
        return vFileInfo;
    }
}
