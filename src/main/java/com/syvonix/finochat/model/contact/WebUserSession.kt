/*
 * Holds session credentials and identity values that Gson maps to and from JSON.
 */
package com.syvonix.finochat.model.contact

import com.google.gson.annotations.SerializedName

data class WebUserSession(
        @SerializedName("fcid")
        val fcid: String?,
        @SerializedName("accessToken")
        val accessToken: String?,
        @SerializedName("jwt")
        val jwt: String?,
        @SerializedName("displayName")
        val displayName: String?,
        @SerializedName("appType")
        val appType: String?,
        @SerializedName("commercialId")
        val commercialId: String?
)
