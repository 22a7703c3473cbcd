/*
 * Holds one applet entry parsed by Gson, with each property mapped to the JSON key of the same
 * name.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class AppletInfo(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("appAvatar")
    val appAvatar: String,
    @SerializedName("appTitle")
    val appTitle: String,
    @SerializedName("appDescription")
    val appDescription: String,
    @SerializedName("appTag")
    val appTag: String
)
