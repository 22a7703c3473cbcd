/*
 * Gson model whose SerializedName keys equal the property names, keeping the JSON keys fixed even
 * if properties are renamed; only staffId and retailId may be null.
 */
package com.syvonix.finochatmessage.model

import com.google.gson.annotations.SerializedName

data class SendRoomSystemNoticeRequest(
    @SerializedName("staffType")
    val staffType: Int,
    @SerializedName("retailLevel")
    val retailLevel: Int,
    @SerializedName("signed")
    val signed: Boolean,
    @SerializedName("roomId")
    val roomId: String,
    @SerializedName("staffId")
    val staffId: String?,
    @SerializedName("retailId")
    val retailId: String?
)
