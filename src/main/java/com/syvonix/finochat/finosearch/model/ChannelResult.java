/*
 * Search row of fixed type "channel" for one room found by search. It holds the room id, an
 * optional name, topic and avatar URL, an alias and an alias list, a joined flag and a searchText
 * string. Getters expose the name, room id, topic, avatar URL and search text.
 */
package com.syvonix.finochat.finosearch.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChannelResult extends SearchItem {

    @Nullable
    private final String name;

    @NotNull
    private final String roomId;

    @Nullable
    private final String topic;

    @Nullable
    private final String avatarUrl;

    @Nullable
    private final String alias;

    /**
     * The list object passed in is stored directly, with no copy, so later changes to it by the
     * caller show through here.
     */
    @Nullable
    private final List<String> aliases;

    private boolean joined;

    @NotNull
    private final String searchText;

    public ChannelResult(@Nullable String name, @NotNull String roomId, @Nullable String topic,
                         @Nullable String avatarUrl, @Nullable String alias, @Nullable List<String> aliases,
                         boolean joined, @NotNull String searchText) {

        super("channel");
        // Only roomId is checked. Name, topic, avatar, alias, aliases and even the
        // non-null-declared searchText can arrive null without an error.
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        this.name = name;
        this.roomId = roomId;
        this.topic = topic;
        this.avatarUrl = avatarUrl;
        this.alias = alias;
        this.aliases = aliases;
        this.joined = joined;
        this.searchText = searchText;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getRoomId() {
        return roomId;
    }

    @Nullable
    public final String getTopic() {
        return topic;
    }

    @NotNull
    public final String getSearchText() {
        return searchText;
    }

    @Nullable
    public final String getAvatarUrl() {
        return avatarUrl;
    }
}
