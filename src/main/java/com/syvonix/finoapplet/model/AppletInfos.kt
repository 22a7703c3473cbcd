/*
 * Wraps the list of applet entries found under the "appletInfo" JSON key.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class AppletInfos(
    @SerializedName("appletInfo")
    val appletInfo: List<AppletInfo>
)
