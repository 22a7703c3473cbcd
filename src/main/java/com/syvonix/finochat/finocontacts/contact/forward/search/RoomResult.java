/*
 * Search result entry for a room, wrapping its RoomSummary and a selection flag; unlike the other
 * result kinds, the caller supplies the type string. RoomViewHolder uses the summary's room id to
 * find the room, and an empty matched string makes it show the title without highlighting.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

public final class RoomResult extends SearchResult {
    @NotNull
    private final String matchedString2;
    @NotNull
    private final RoomSummary summary;
    private boolean selected;

    @NotNull
    public String getMatchedString() {
        return this.matchedString2;
    }

    @NotNull
    public final RoomSummary getSummary() {
        return this.summary;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public RoomResult(@NotNull String type, @NotNull String matchedString, @NotNull RoomSummary summary, boolean selected) {
        super(type, matchedString);
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        this.matchedString2 = matchedString;
        this.summary = summary;
        this.selected = selected;
    }
}
