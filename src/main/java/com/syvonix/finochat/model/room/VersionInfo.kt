/*
 * Gson-mapped client description nested in EnterRoomContent; its camelCase properties map to
 * snake_case JSON keys through SerializedName.
 */
package com.syvonix.finochat.model.room

import com.google.gson.annotations.SerializedName

data class VersionInfo(
    @SerializedName("platform")
    var platform: Int,
    @SerializedName("platform_version")
    var platformVersion: String,
    @SerializedName("mobile_info")
    var mobileInfo: String,
    @SerializedName("app_name")
    var appName: String,
    @SerializedName("app_version")
    var appVersion: String
)
