/*
 * Gson-mapped group settings: two integer permission fields and three boolean switches, named
 * exactly as their JSON keys.
 */
package com.syvonix.finochat.model.room

import com.google.gson.annotations.SerializedName

/**
 * Only version has a default (1); every other field must be passed to the constructor.
 */
data class GroupProperty(
        @SerializedName("version")
        var version: Int = 1,
        @SerializedName("who_can_invite")
        var who_can_invite: Int,
        @SerializedName("who_can_talk")
        var who_can_talk: Int,
        @SerializedName("enable_verification")
        var enable_verification: Boolean,
        @SerializedName("enable_e2ee")
        var enable_e2ee: Boolean,
        @SerializedName("enable_search")
        var enable_search: Boolean
)
