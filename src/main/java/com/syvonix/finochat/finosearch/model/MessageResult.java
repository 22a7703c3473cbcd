/*
 * Search row for one message hit, with its type chosen by the caller. It holds the raw keyword
 * string, the matched fragments, the room name and id, the event id, a description and a count.
 * Every reference argument is checked for null, and count is copied as given.
 */
package com.syvonix.finochat.finosearch.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class MessageResult extends SearchItem {

    @NotNull
    private final String rawKeyString;

    /**
     * The getter returns this same list object. Anything added or removed through it changes the
     * result for every holder.
     */
    @NotNull
    private final ArrayList<String> matchedString;

    @NotNull
    private final String roomName;

    @NotNull
    private final String roomId;

    @NotNull
    private final String eventId;

    @NotNull
    private final String description;

    /**
     * This is a plain int with no range enforced, so zero or negative values pass through
     * unchanged.
     */
    private final int count;

    public MessageResult(@NotNull String type, @NotNull String rawKeyString, @NotNull ArrayList<String> matchedString,
                         @NotNull String roomName, @NotNull String roomId, @NotNull String eventId,
                         @NotNull String description, int count) {

        super(type);
        // A null type already fails inside SearchItem's constructor, so it throws there before
        // this line is reached.
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(rawKeyString, "rawKeyString");
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        Intrinsics.checkParameterIsNotNull(roomName, "roomName");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        Intrinsics.checkParameterIsNotNull(description, "description");
        this.rawKeyString = rawKeyString;
        this.matchedString = matchedString;
        this.roomName = roomName;
        this.roomId = roomId;
        this.eventId = eventId;
        this.description = description;
        this.count = count;
    }

    @NotNull
    public final String getRawKeyString() {
        return rawKeyString;
    }

    @NotNull
    public final ArrayList<String> getMatchedString() {
        return matchedString;
    }

    @NotNull
    public final String getRoomName() {
        return roomName;
    }

    @NotNull
    public final String getRoomId() {
        return roomId;
    }

    @NotNull
    public final String getEventId() {
        return eventId;
    }

    @NotNull
    public final String getDescription() {
        return description;
    }

    public final int getCount() {
        return count;
    }
}
