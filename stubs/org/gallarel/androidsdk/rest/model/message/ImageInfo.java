// Stand-in for the Matrix client SDK's ImageInfo: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class ImageInfo implements java.io.Serializable {
    public String mimetype;
    public Integer w;
    public Integer h;
    public Long size;
    public Integer rotation;
    public Integer orientation;
    @SerializedName("thumbnail_info")
    public ThumbnailInfo thumbnailInfo;
    @SerializedName("thumbnail_url")
    public String thumbnailUrl;
    public EncryptedFileInfo thumbnail_file;

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public ImageInfo deepCopy() {
        ImageInfo copy = new ImageInfo();
        copy.mimetype = mimetype;
        copy.w = w;
        copy.h = h;
        copy.size = size;
        copy.rotation = rotation;
        copy.orientation = orientation;
        copy.thumbnailInfo = thumbnailInfo != null ? thumbnailInfo.deepCopy() : null;
        copy.thumbnailUrl = thumbnailUrl;
        copy.thumbnail_file = thumbnail_file != null ? thumbnail_file.deepCopy() : null;
        return copy;
    }
}
