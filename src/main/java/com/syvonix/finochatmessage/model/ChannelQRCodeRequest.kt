/*
 * Pairs fcid and roomId, with Gson names pinned to match the property names.
 */
package com.syvonix.finochatmessage.model

import com.google.gson.annotations.SerializedName

data class ChannelQRCodeRequest(
        @SerializedName("fcid") val fcid: String,
        @SerializedName("roomId") val roomId: String)
