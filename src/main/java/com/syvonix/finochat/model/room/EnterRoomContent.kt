/*
 * Gson-mapped payload pairing a user id and display name with a nested VersionInfo describing the
 * client.
 */
package com.syvonix.finochat.model.room

import com.google.gson.annotations.SerializedName

data class EnterRoomContent(
        @SerializedName("userId")
        var userId: String,
        @SerializedName("displayName")
        var displayName: String,
        @SerializedName("version")
        var version: VersionInfo
)
