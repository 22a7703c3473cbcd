/*
 * Gson-mapped verification result: a numeric error code, error text and service name, all declared
 * non-null.
 */
package com.syvonix.finochat.model.account

import com.google.gson.annotations.SerializedName

data class VerificationRsp(
    @SerializedName("errorCode") val errorCode: Int,
    @SerializedName("error") val error: String,
    @SerializedName("service") val service: String
)
