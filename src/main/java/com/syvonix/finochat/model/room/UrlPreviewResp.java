/*
 * Gson-filled response for a link preview, with domain, description, title, URL, image and proto
 * strings in public mutable fields. Any key absent from the JSON leaves its field null.
 */
package com.syvonix.finochat.model.room;

import com.google.gson.annotations.SerializedName;

public class UrlPreviewResp {

    @SerializedName("domain")
    public String domain;

    @SerializedName("description")
    public String description;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("image")
    public String image;

    @SerializedName("proto")
    public String proto;

    /**
     * Builds a debug string in which null fields print as the text null.
     */
    @Override
    public String toString() {
        return "UrlPreviewResp{" +
                "domain='" + domain + '\'' +
                ", name='" + description + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", image='" + image + '\'' +
                ", proto='" + proto + '\'' +
                '}';
    }

}
