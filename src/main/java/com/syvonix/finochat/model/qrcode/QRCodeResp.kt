/*
 * Holds one fcid string that Gson maps from the "fcid" key.
 */
package com.syvonix.finochat.model.qrcode

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class QRCodeResp(
        @SerializedName("fcid")
        val fcid: String
): Serializable
