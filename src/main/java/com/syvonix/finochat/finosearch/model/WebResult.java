package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

/**
 * Result row for a web page hit; type is always "web".
 */
public final class WebResult extends SearchItem {

    @NotNull
    private final String matchedStr;

    @NotNull
    private final String title;

    @NotNull
    private final String description;

    @NotNull
    private final String image;

    @NotNull
    private final String url;

    public WebResult(@NotNull String matchedStr, @NotNull String title, @NotNull String description,
                     @NotNull String image, @NotNull String url) {
        super("web");
        this.matchedStr = matchedStr;
        this.title = title;
        this.description = description;
        this.image = image;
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
