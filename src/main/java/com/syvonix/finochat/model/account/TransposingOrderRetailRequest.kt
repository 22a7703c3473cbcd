/*
 * Gson request body for moving an order from its old retail, room and order ids to a new retail
 * id, with staff id, question and a numeric notify value; every field is nullable.
 */
package com.syvonix.finochat.model.account

import com.google.gson.annotations.SerializedName

data class TransposingOrderRetailRequest(

    @SerializedName("pattern")
    val pattern: String?,

    @SerializedName("oldRetailId")
    val oldRetailId: String?,

    @SerializedName("oldRoomId")
    val oldRoomId: String?,

    @SerializedName("oldOrderId")
    val oldOrderId: String?,

    @SerializedName("newRetailId")
    val newRetailId: String?,

    @SerializedName("staffId")
    val staffId: String?,

    @SerializedName("question")
    val question: String?,

    @SerializedName("notify")
    val notify: Int?

)
