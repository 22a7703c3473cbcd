/*
 * Pairs the non-null room_alias and room_id of a CreateChannelRsp.
 */
package com.syvonix.finochatmessage.model

data class CreateChannelRsp(val room_alias: String, val room_id: String)
