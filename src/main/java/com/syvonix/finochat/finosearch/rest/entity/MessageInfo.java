/*
 * Gson-mapped message hit from the search response: the message text, room and event ids, a count,
 * and optional highlight strings.
 */
package com.syvonix.finochat.finosearch.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageInfo {

    @SerializedName("message")
    @NotNull
    private String message;

    @SerializedName("roomId")
    @NotNull
    private String roomId;

    @SerializedName("eventId")
    @NotNull
    private String eventId;

    /**
     * Because this is a primitive int, a missing count key reads as 0 rather than null.
     */
    @SerializedName("count")
    private int count;

    /**
     * Absent highlights leave this null, not an empty list, so it needs a null check before
     * iterating.
     */
    @SerializedName("highlights")
    @Nullable
    private ArrayList<String> highlights;

    @NotNull
    public final String getMessage() {
        return message;
    }

    @NotNull
    public final String getRoomId() {
        return roomId;
    }

    @NotNull
    public final String getEventId() {
        return eventId;
    }

    public final int getCount() {
        return count;
    }

    @Nullable
    public final ArrayList<String> getHighlights() {
        return highlights;
    }
}
