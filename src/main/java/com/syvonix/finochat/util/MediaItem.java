/*
 * Immutable value holding one media row (id, MIME type, size, file path and time taken), with
 * equality, hashing and text form covering all five fields.
 */
package com.syvonix.finochat.util;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaItem {

    private final long id;
    @NotNull
    private final String mimeType;
    private final long size;
    @NotNull
    private final String data;
    private final long dateTaken;

    /**
     * Fields are stored as given; dateTaken has no getter and is only read by equals, hashCode and
     * toString.
     */
    public MediaItem(long id, @NotNull String mimeType, long size, @NotNull String data, long dateTaken) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.data = data;
        this.dateTaken = dateTaken;
    }

    public final long getId() {
        return this.id;
    }

    @NotNull
    public final String getMimeType() {
        return this.mimeType;
    }

    public final long getSize() {
        return this.size;
    }

    @NotNull
    public final String getData() {
        return this.data;
    }

    @Override
    @NotNull
    public String toString() {
        return "MediaItem(id=" + this.id + ", mimeType=" + this.mimeType + ", size=" + this.size + ", data=" + this.data + ", dateTaken=" + this.dateTaken + ")";
    }

    @Override
    public int hashCode() {
        long id = this.id;
        String mimeType = this.mimeType;
        // Each long is folded to an int by XOR of its upper and lower 32 bits, and the fields are
        // chained with multiply-by-31 in declaration order, so items that are equal always hash
        // alike.
        int result = ((int)(id ^ id >>> 32) * 31 + (mimeType != null ? mimeType.hashCode() : 0)) * 31;
        long size = this.size;
        String data = this.data;
        result = ((result + (int)(size ^ size >>> 32)) * 31 + (data != null ? data.hashCode() : 0)) * 31;
        long dateTaken = this.dateTaken;
        return result + (int)(dateTaken >>> 32 ^ dateTaken);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof MediaItem) {
                MediaItem item = (MediaItem)other;
                // Intrinsics.areEqual is a null-tolerant equals for the strings; the longs are
                // compared by value.
                if (this.id == item.id && Intrinsics.areEqual(this.mimeType, item.mimeType) && this.size == item.size
                        && Intrinsics.areEqual(this.data, item.data) && this.dateTaken == item.dateTaken) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
