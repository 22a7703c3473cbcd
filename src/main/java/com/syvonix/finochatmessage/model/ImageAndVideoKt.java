/*
 * Type tags that tell date headers from media entries in BaseImageAndVideoModel.
 */
package com.syvonix.finochatmessage.model;

import org.jetbrains.annotations.NotNull;

public final class ImageAndVideoKt {
    @NotNull
    public static final String IMAGE_AND_VIDEO_MODEL_TYPE_DATE = "date";
    @NotNull
    public static final String IMAGE_AND_VIDEO_MODEL_TYPE_MEDIA = "media";
}
