// Stand-in for the Matrix client SDK's VideoInfo: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class VideoInfo implements java.io.Serializable {
    public Integer h;
    public Integer w;
    public String mimetype;
    public Long duration;
    public Long size;
    public String thumbnail_url;
    public ThumbnailInfo thumbnail_info;
    public EncryptedFileInfo thumbnail_file;

    public String getMimetype() {
        return mimetype;
    }

    public Long getSize() {
        return size;
    }

    public VideoInfo deepCopy() {
        VideoInfo copy = new VideoInfo();
        copy.h = h;
        copy.w = w;
        copy.mimetype = mimetype;
        copy.duration = duration;
        copy.size = size;
        copy.thumbnail_url = thumbnail_url;
        copy.thumbnail_info = thumbnail_info != null ? thumbnail_info.deepCopy() : null;
        copy.thumbnail_file = thumbnail_file != null ? thumbnail_file.deepCopy() : null;
        return copy;
    }
}
