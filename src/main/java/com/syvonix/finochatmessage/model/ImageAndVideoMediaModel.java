/*
 * A media entry in the image and video list that wraps one Event and is tagged with the media
 * type.
 */
package com.syvonix.finochatmessage.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;

public final class ImageAndVideoMediaModel extends BaseImageAndVideoModel {
    private final @NotNull Event data;

    public ImageAndVideoMediaModel(@NotNull Event data) {
        super(idOf(data), ImageAndVideoKt.IMAGE_AND_VIDEO_MODEL_TYPE_MEDIA);
        this.data = data;
    }

    /**
     * An event with eventId "e1" gets the stable id "mediae1", so the same event always gets the
     * same id. Without an eventId, a random UUID plus the current millis is used instead, so such
     * entries never share an id.
     */
    private static @NotNull String idOf(@NotNull Event data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        StringBuilder builder = (new StringBuilder()).append(ImageAndVideoKt.IMAGE_AND_VIDEO_MODEL_TYPE_MEDIA);
        String eventId = data.eventId;
        if (eventId == null) {
            eventId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }

        return builder.append(eventId).toString();
    }

    public final @NotNull Event getData() {
        return this.data;
    }
}
