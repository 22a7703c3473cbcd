/*
 * Wraps a Gson JsonObject under the "content" key without giving it a typed structure; the object
 * may be null and is returned as stored.
 */
package com.syvonix.finochat.model.share;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class SharedMessageContent {
    @SerializedName("content")
    @Nullable
    private final JsonObject content;

    public SharedMessageContent(@Nullable JsonObject content) {
        this.content = content;
    }

    @Nullable
    public final JsonObject getContent() {
        return this.content;
    }
}
