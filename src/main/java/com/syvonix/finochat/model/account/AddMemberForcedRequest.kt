/*
 * Request body with one fcid field, which Gson serializes and reads under the JSON key "fcid".
 */
package com.syvonix.finochat.model.account

import com.google.gson.annotations.SerializedName

data class AddMemberForcedRequest(
        @SerializedName("fcid")
        val fcid: String
)
