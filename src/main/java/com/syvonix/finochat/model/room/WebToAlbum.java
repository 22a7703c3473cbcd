/*
 * Gson-mapped pair of a nullable index and a nullable list of URL strings; both can be replaced
 * after construction through setters.
 */
package com.syvonix.finochat.model.room;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class WebToAlbum {
    @SerializedName("index")
    @Nullable
    private Integer index;
    @SerializedName("urls")
    @Nullable
    private List<String> urls;

    public WebToAlbum(@Nullable Integer index, @Nullable List<String> urls) {
        this.index = index;
        this.urls = urls;
    }

    @Nullable
    public final Integer getIndex() {
        return this.index;
    }

    @Nullable
    public final List<String> getUrls() {
        return this.urls;
    }

    public final void setIndex(@Nullable Integer index) {
        this.index = index;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show
     * through getUrls.
     */
    public final void setUrls(@Nullable List<String> urls) {
        this.urls = urls;
    }
}
