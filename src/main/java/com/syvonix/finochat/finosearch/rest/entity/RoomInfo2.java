/*
 * Gson-mapped channel entry from the search response, read from the snake_case keys room_id, name,
 * topic, avatar_url and aliases. Only the room id is declared non-null.
 */
package com.syvonix.finochat.finosearch.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomInfo2 {

    @SerializedName("room_id")
    @NotNull
    private String roomId;

    /**
     * The JSON key name is exposed here as roomName, and a room sent without a name leaves it
     * null.
     */
    @SerializedName("name")
    @Nullable
    private String roomName;

    @SerializedName("topic")
    @Nullable
    private String topic;

    @SerializedName("avatar_url")
    @Nullable
    private String avatarUrl;

    /**
     * This stays null when the key is absent, which is distinct from an empty alias list.
     */
    @SerializedName("aliases")
    @Nullable
    private List<String> aliases;

    @NotNull
    public final String getRoomId() {
        return roomId;
    }

    @Nullable
    public final String getRoomName() {
        return roomName;
    }

    @Nullable
    public final String getTopic() {
        return topic;
    }

    @Nullable
    public final String getAvatarUrl() {
        return avatarUrl;
    }

    @Nullable
    public final List<String> getAliases() {
        return aliases;
    }
}
