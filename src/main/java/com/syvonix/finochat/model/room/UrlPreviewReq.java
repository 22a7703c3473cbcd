/*
 * Gson-serialized request asking for a link preview, carrying a type string and the content to
 * preview.
 */
package com.syvonix.finochat.model.room;

import com.google.gson.annotations.SerializedName;

public class UrlPreviewReq {

    public static final String REQ_TYPE_URL = "url";

    @SerializedName("type")
    public String type;

    @SerializedName("content")
    public String content;

    /**
     * The keyword argument is stored as content and sent under the "content" key.
     */
    public UrlPreviewReq(String type, String keyword) {
        this.type = type;
        this.content = keyword;
    }

    @Override
    public String toString() {
        return "UrlPreviewReq{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
