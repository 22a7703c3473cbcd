/*
 * Parcelable bundle of what is needed to show one media item: a required content, message type and
 * URL, plus optional MIME type, encryption info, thumbnail data, name, event and user ids, an
 * original-image flag and a file size. writeToParcel flattens the fields in a fixed order, and the
 * nested Creator rebuilds an instance by reading them back in that same order, so both sides must
 * change together. The second constructor fills chosen optional arguments with defaults before
 * delegating to the main one.
 */
package com.syvonix.finochat.model.room;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

@SuppressLint("ParcelCreator")
public final class MediaViewerData implements Parcelable {

    /**
     * Android rebuilds parcelled instances through a public static field named CREATOR; because it
     * has the raw type, createFromParcel returns Object.
     */
    public static final Parcelable.Creator CREATOR = new MediaViewerData.Creator();

    @NotNull
    private final String content;
    @NotNull
    private final String msgType;
    @NotNull
    private final String url;
    @Nullable
    private final String mimeType;
    @Nullable
    private final EncryptedFileInfo encryptedFileInfo;
    @Nullable
    private final String thumbnailUrl;
    @Nullable
    private final String thumbMimeType;
    @Nullable
    private final EncryptedFileInfo thumbEncryptedFileInfo;
    @Nullable
    private final String name;
    @Nullable
    private final String eventId;
    @Nullable
    private final String userId;
    @Nullable
    private final Boolean hasOriginalImage;
    @Nullable
    private final Long fileSize;

    public MediaViewerData(@NotNull String content, @NotNull String msgType, @NotNull String url, @Nullable String mimeType, @Nullable EncryptedFileInfo encryptedFileInfo, @Nullable String thumbnailUrl, @Nullable String thumbMimeType, @Nullable EncryptedFileInfo thumbEncryptedFileInfo, @Nullable String name, @Nullable String eventId, @Nullable String userId, @Nullable Boolean hasOriginalImage, @Nullable Long fileSize) {

        // A null content, msgType or url is rejected here with an exception naming the parameter;
        // the other ten fields accept null.
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intrinsics.checkParameterIsNotNull(msgType, "msgType");
        Intrinsics.checkParameterIsNotNull(url, "url");

        this.content = content;
        this.msgType = msgType;
        this.url = url;
        this.mimeType = mimeType;
        this.encryptedFileInfo = encryptedFileInfo;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbMimeType = thumbMimeType;
        this.thumbEncryptedFileInfo = thumbEncryptedFileInfo;
        this.name = name;
        this.eventId = eventId;
        this.userId = userId;
        this.hasOriginalImage = hasOriginalImage;
        this.fileSize = fileSize;
    }

    // Each set bit in mask replaces the matching optional argument with its default value.
    public MediaViewerData(String content, String msgType, String url, String mimeType, EncryptedFileInfo encryptedFileInfo, String thumbnailUrl, String thumbMimeType, EncryptedFileInfo thumbEncryptedFileInfo, String name, String eventId, String userId, Boolean hasOriginalImage, Long fileSize, int mask, DefaultConstructorMarker marker) {
        // The mask bits start at 0x10, which stands for the fifth argument. For example, mask
        // 0x1800 keeps every other argument but passes Boolean false for hasOriginalImage and 0L
        // for fileSize, where a caller-supplied null would otherwise stay null.
        this(content, msgType, url, mimeType,
                (mask & 0x10) != 0 ? null : encryptedFileInfo,
                (mask & 0x20) != 0 ? null : thumbnailUrl,
                (mask & 0x40) != 0 ? null : thumbMimeType,
                (mask & 0x80) != 0 ? null : thumbEncryptedFileInfo,
                (mask & 0x100) != 0 ? null : name,
                (mask & 0x200) != 0 ? null : eventId,
                (mask & 0x400) != 0 ? null : userId,
                (mask & 0x800) != 0 ? Boolean.valueOf(false) : hasOriginalImage,
                (mask & 0x1000) != 0 ? Long.valueOf(0L) : fileSize);
    }

    @NotNull
    public final String getContent() {
        return this.content;
    }

    @NotNull
    public final String getMsgType() {
        return this.msgType;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    @Nullable
    public final String getMimeType() {
        return this.mimeType;
    }

    @Nullable
    public final EncryptedFileInfo getEncryptedFileInfo() {
        return this.encryptedFileInfo;
    }

    @Nullable
    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Nullable
    public final String getThumbMimeType() {
        return this.thumbMimeType;
    }

    @Nullable
    public final EncryptedFileInfo getThumbEncryptedFileInfo() {
        return this.thumbEncryptedFileInfo;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getEventId() {
        return this.eventId;
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }

    @Nullable
    public final Boolean getHasOriginalImage() {
        return this.hasOriginalImage;
    }

    @Nullable
    public final Long getFileSize() {
        return this.fileSize;
    }

    @Override
    public int describeContents() {
        // Returning zero flags that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {

        Intrinsics.checkParameterIsNotNull(parcel, "parcel");

        parcel.writeString(getContent());
        parcel.writeString(getMsgType());
        parcel.writeString(getUrl());
        parcel.writeString(getMimeType());
        // EncryptedFileInfo goes through Java serialization, so it must stay Serializable, and
        // createFromParcel casts it back; a null is written and read back as null.
        parcel.writeSerializable(getEncryptedFileInfo());
        parcel.writeString(getThumbnailUrl());
        parcel.writeString(getThumbMimeType());
        parcel.writeSerializable(getThumbEncryptedFileInfo());
        parcel.writeString(getName());
        parcel.writeString(getEventId());
        parcel.writeString(getUserId());
        // Each nullable boxed value is written with a presence int first: 1 followed by the value,
        // or a lone 0 for null. For example, true becomes the ints 1,1, false becomes 1,0, and
        // null becomes just 0.
        Boolean hasOriginalImage = getHasOriginalImage();
        if (hasOriginalImage != null) {
            parcel.writeInt(1);
            parcel.writeInt(hasOriginalImage ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }

        // The size uses the same scheme: 2048L is written as int 1 then long 2048, and null as int
        // 0 with no long after it.
        Long fileSize = getFileSize();
        if (fileSize != null) {
            parcel.writeInt(1);
            parcel.writeLong(fileSize);
        } else {
            parcel.writeInt(0);
        }

    }

    public static final class Creator implements Parcelable.Creator {

        @Override
        @NotNull
        public final Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Java evaluates arguments left to right, so the reads happen in exactly the write
            // order. Each presence int is read before its value, and when it is 0 the ternary
            // skips the value read, yielding null without consuming the next field.
            return new MediaViewerData(in.readString(), in.readString(), in.readString(), in.readString(), (EncryptedFileInfo) in.readSerializable(), in.readString(), in.readString(), (EncryptedFileInfo) in.readSerializable(), in.readString(), in.readString(), in.readString(), in.readInt() != 0 ? Boolean.valueOf(in.readInt() != 0) : null, in.readInt() != 0 ? Long.valueOf(in.readLong()) : null);
        }

        @Override
        @NotNull
        public final Object[] newArray(int size) {
            // This lets Android allocate a typed array of the given length for parcelled arrays;
            // its slots start as null.
            return new MediaViewerData[size];
        }
    }
}
