// Stand-in for Matisse's Item: one media file of the device's media store.
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.zhihu.matisse.MimeType;

public class Item implements Parcelable {
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source.readLong(), source.readString(), source.readLong(), source.readLong());
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    public final long duration;

    private Item(long id, String mimeType, long size, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        Uri contentUri;
        if (MimeType.isImage(mimeType)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (MimeType.isVideo(mimeType)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        this.uri = ContentUris.withAppendedId(contentUri, id);
        this.size = size;
        this.duration = duration;
    }

    public static Item valueOf(long id, String mimeType, long size, long duration) {
        return new Item(id, mimeType, size, duration);
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Item)) {
            return false;
        }
        Item other = (Item) obj;
        return id == other.id && uri.equals(other.uri) && size == other.size && duration == other.duration
                && (mimeType == null ? other.mimeType == null : mimeType.equals(other.mimeType));
    }

    @Override
    public int hashCode() {
        return uri.hashCode() * 31 + Long.valueOf(id).hashCode();
    }
}
