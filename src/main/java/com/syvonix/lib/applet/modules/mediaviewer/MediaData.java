/*
 * Holds one viewer item, a numeric kind plus a URL or file path, and writes both to a Parcel so a
 * list of items can travel in an Intent. The Parcel constructor reads the fields in the order
 * writeToParcel writes them: type first, then url.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaData implements Parcelable {
    /**
     * 2 marks a video in MediaPagerAdapter and VideoPlayer; any other value is shown as an image.
     */
    private int type;
    private String url;

    public MediaData(int type, String url) {
        this.type = type;
        this.url = url;
    }

    protected MediaData(Parcel in) {
        this.type = in.readInt();
        this.url = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(url);
    }
}
