/*
 * Holds the reply to a multi-target forward as four lists, which Gson fills from snake_case keys
 * naming the successful and failed rooms, results and users.
 */
package com.syvonix.finochat.model.space

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ForwardMultiRsp(
    @SerializedName("succ_rooms")
    val successRoom: ArrayList<String>,
    @SerializedName("succ_res")
    val successRes: ArrayList<String>,
    @SerializedName("failed_users")
    val failedUsers: ArrayList<String>,
    @SerializedName("failed_rooms")
    val failedRooms: ArrayList<String>
)
