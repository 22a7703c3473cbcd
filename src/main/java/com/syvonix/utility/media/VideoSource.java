/*
 * Immutable pair of a type string and a source value of any type, compared by value. Two instances
 * are equal when both type and source are equal, with null sources counted as equal to each other,
 * and hashCode is built from the same two fields. toString prints both.
 */
package com.syvonix.utility.media;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 视频源
 */
public final class VideoSource<T> {
    @NotNull
    private final String type;
    /**
     * May be null; only the type is checked at construction.
     */
    private final T source;

    public final T getSource() {
        return this.source;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof VideoSource) {
                VideoSource videoSource = (VideoSource) obj;
                if (Intrinsics.areEqual(this.type, videoSource.type) && Intrinsics.areEqual(this.source, videoSource.source)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.type;
        int i = 0;
        // The type hash is multiplied by 31 and the source hash is added, with 0 for a null
        // source, so equal pairs always hash alike.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        Object obj = this.source;
        if (obj != null) {
            i = obj.hashCode();
        }
        return hashCode + i;
    }

    public VideoSource(@NotNull String str, T t) {
        // Throws on a null type, so equals and hashCode always see a non-null type.
        Intrinsics.checkParameterIsNotNull(str, "type");
        this.type = str;
        this.source = t;
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("VideoSource(type=");
        stringBuilder.append(this.type);
        stringBuilder.append(", source=");
        stringBuilder.append(this.source);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
