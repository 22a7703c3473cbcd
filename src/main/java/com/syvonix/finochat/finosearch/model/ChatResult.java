/*
 * Search row of fixed type "chat" pairing a room summary from the SDK with an optional message
 * string. The summary must be non-null and is checked when the row is built.
 */
package com.syvonix.finochat.finosearch.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;

public final class ChatResult extends SearchItem {

    /**
     * This may be null, so display code must handle a chat hit that has no message text.
     */
    @Nullable
    private final String message;

    @NotNull
    private final RoomSummary summary;

    public ChatResult(@Nullable String message, @NotNull RoomSummary summary) {

        super("chat");
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        this.message = message;

        this.summary = summary;
    }

    @Nullable
    public final String getMessage() {
        return message;
    }

    @NotNull
    public final RoomSummary getSummary() {
        return summary;
    }
}
