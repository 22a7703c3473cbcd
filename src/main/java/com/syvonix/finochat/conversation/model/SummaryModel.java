package com.syvonix.finochat.conversation.model;

import org.gallarel.androidsdk.data.RoomSummary;
import org.jetbrains.annotations.NotNull;

/**
 * A room row: the room's summary, whether the room is tagged favourite, and its display name.
 */
public final class SummaryModel extends ConversationItemModel {

    @NotNull
    private final RoomSummary summary;
    private final boolean isFavourite;
    @NotNull
    private final String name;

    public SummaryModel(@NotNull RoomSummary summary, boolean isFavourite, @NotNull String name) {
        this.summary = summary;
        this.isFavourite = isFavourite;
        this.name = name;
    }

    @NotNull
    public final RoomSummary getSummary() {
        return summary;
    }

    public final boolean isFavourite() {
        return isFavourite;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @Override
    public int getType() {
        return 0;
    }
}
