/*
 * Search row of fixed type "knowledge_base" for one article hit. It holds a matched string, title,
 * description, image, group, date and url, and all seven are checked non-null when built. Getters
 * expose the matched string, title, description, image and url as the same strings that were
 * passed in.
 */
package com.syvonix.finochat.finosearch.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class KnowledgeResult extends SearchItem {

    @NotNull
    private final String matchedStr;

    @NotNull
    private final String title;

    @NotNull
    private final String description;

    @NotNull
    private final String image;

    @NotNull
    private final String group;

    /**
     * The date is stored as a plain string, and no format or range is checked here.
     */
    @NotNull
    private final String date;

    @NotNull
    private final String url;

    public KnowledgeResult(@NotNull String matchedStr, @NotNull String title, @NotNull String description,
                           @NotNull String image, @NotNull String group, @NotNull String date,
                           @NotNull String url) {

        super("knowledge_base");
        // Every argument is required, including the image, which KnowledgeInfo.getImage may return
        // as null. That case needs a substitute string before construction, or the image check
        // throws.
        Intrinsics.checkParameterIsNotNull(matchedStr, "matchedStr");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(group, "group");
        Intrinsics.checkParameterIsNotNull(date, "date");
        Intrinsics.checkParameterIsNotNull(url, "url");

        this.matchedStr = matchedStr;
        this.title = title;
        this.description = description;
        this.image = image;
        this.group = group;
        this.date = date;
        this.url = url;
    }

    @NotNull
    public final String getMatchedStr() {
        return matchedStr;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    @NotNull
    public final String getDescription() {
        return description;
    }

    @NotNull
    public final String getImage() {
        return image;
    }

    @NotNull
    public final String getUrl() {
        return url;
    }
}
