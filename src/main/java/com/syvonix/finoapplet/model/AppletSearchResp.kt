/*
 * Top-level response body whose "data" object Gson reads into AppletInfos.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class AppletSearchResp(
    @SerializedName("data")
    val data: AppletInfos
)
