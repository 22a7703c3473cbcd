/*
 * Gson-mapped knowledge article entry from the search response: a title, description, optional
 * image, group, date and url, each returned as stored.
 */
package com.syvonix.finochat.finosearch.rest.entity;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KnowledgeInfo {

    @SerializedName("title")
    @NotNull
    private String title;

    @SerializedName("description")
    @NotNull
    private String description;

    @SerializedName("")
    @Nullable
    private String image;

    @SerializedName("group")
    @NotNull
    private String group;

    /**
     * The date is kept as the raw JSON string, and no date parsing happens here.
     */
    @SerializedName("date")
    @NotNull
    private String date;

    @SerializedName("url")
    @NotNull
    private String url;

    @NotNull
    public final String getTitle() {
        return title;
    }

    @NotNull
    public final String getDescription() {
        return description;
    }

    /**
     * This is the only nullable getter here, while the KnowledgeResult constructor throws on a
     * null image, so callers need a fallback string.
     */
    @Nullable
    public final String getImage() {
        return image;
    }

    @NotNull
    public final String getGroup() {
        return group;
    }

    @NotNull
    public final String getDate() {
        return date;
    }

    @NotNull
    public final String getUrl() {
        return url;
    }
}
