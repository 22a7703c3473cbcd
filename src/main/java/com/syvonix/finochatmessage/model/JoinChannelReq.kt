/*
 * Immutable pair of a non-null user id and a qrcode flag.
 */
package com.syvonix.finochatmessage.model

data class JoinChannelReq(
    val user_id: String,
    val qrcode: Boolean
)
