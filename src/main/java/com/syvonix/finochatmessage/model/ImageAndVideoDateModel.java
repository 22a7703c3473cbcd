/*
 * A date header entry in the image and video list, tagged with the date type and carrying its date
 * string.
 */
package com.syvonix.finochatmessage.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class ImageAndVideoDateModel extends BaseImageAndVideoModel {
    private final @NotNull String date;

    public ImageAndVideoDateModel(@NotNull String date) {
        super(idOf(date), ImageAndVideoKt.IMAGE_AND_VIDEO_MODEL_TYPE_DATE);
        this.date = date;
    }

    /**
     * Static, because it runs inside the super(...) argument before the constructor body, so the
     * null check happens here. For date "x" it returns "datex" followed by a random UUID and the
     * current millis, so two headers for the same date still get different ids.
     */
    private static @NotNull String idOf(@NotNull String date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        return ImageAndVideoKt.IMAGE_AND_VIDEO_MODEL_TYPE_DATE + date + UUID.randomUUID().toString() + System.currentTimeMillis();
    }

    public final @NotNull String getDate() {
        return this.date;
    }
}
