/*
 * Gson-mapped reply with the resulting order and room ids plus the previous room id, each
 * nullable.
 */
package com.syvonix.finochat.model.account

import com.google.gson.annotations.SerializedName

data class TransposingOrderRetailResponse(

    @SerializedName("orderId")
    val orderId: String?,

    @SerializedName("roomId")
    val roomId: String?,

    @SerializedName("oldRoomId")
    val oldRoomId: String?

)
