/*
 * Carries a non-null room id and integer status, with optional alias and message.
 */
package com.syvonix.finochatmessage.model

data class JoinChannelRsp(
    val room_id: String,
    val roomAlias: String?,
    val status: Int,
    val message: String?
)
