/*
 * Holds room details that Gson fills from JSON keys with the same names as the properties.
 */
package com.syvonix.finochat.model.qrcode

import com.google.gson.annotations.SerializedName

/**
 * Only roomId and name are non-null types. The last five properties default to null, so Kotlin
 * callers need to pass just the first four.
 */
data class QRCodeChannelResp(
        @SerializedName("roomId")
        val roomId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("topic")
        val topic: String?,
        @SerializedName("roomAliasName")
        val roomAliasName: String?,
        @SerializedName("federate")
        val federate: Boolean? = null,
        @SerializedName("archived")
        val archived: Boolean? = null,
        @SerializedName("preset")
        val preset: String? = null,
        @SerializedName("creator")
        val creator: String? = null,
        @SerializedName("createTime")
        val createTime: String? = null
)
