/*
 * Mutable Gson holder for two strings read from the keys "action" and "content".
 */
package com.syvonix.finochat.model.cgws;

import com.google.gson.annotations.SerializedName;

public class ShowModal {

    @SerializedName("action")
    public String action;

    @SerializedName("content")
    public String content;

}
