/*
 * Gson-mapped shape of one applet entry in the search response, read from the appId, appAvatar,
 * appTitle, appDescription and appTag keys. The fields are declared non-null but are filled by
 * Gson reflection, which does not enforce that. A missing key therefore leaves its field null, and
 * the getters return it as is.
 */
package com.syvonix.finochat.finosearch.rest.entity;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class AppletInfo2 {

    @SerializedName("appId")
    @NotNull
    private String appId;

    @SerializedName("appAvatar")
    @NotNull
    private String appAvatar;

    @SerializedName("appTitle")
    @NotNull
    private String appTitle;

    @SerializedName("appDescription")
    @NotNull
    private String appDescription;

    @SerializedName("appTag")
    @NotNull
    private String appTag;

    @NotNull
    public final String getAppId() {
        return appId;
    }

    @NotNull
    public final String getAppAvatar() {
        return appAvatar;
    }

    @NotNull
    public final String getAppTitle() {
        return appTitle;
    }

    @NotNull
    public final String getAppDescription() {
        return appDescription;
    }

    @NotNull
    public final String getAppTag() {
        return appTag;
    }
}
