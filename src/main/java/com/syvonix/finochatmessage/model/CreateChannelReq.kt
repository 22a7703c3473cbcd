/*
 * Describes a channel-creation request; only preset, name and creation_content have no default.
 */
package com.syvonix.finochatmessage.model

import com.syvonix.finochatmessage.create.content.RoomCreationContent

data class CreateChannelReq(
        val visibility: String = "public",
        val preset: String,
        val name: String,
        val room_alias_name: String? = null,
        val creation_content: RoomCreationContent,
        val topic: String? = null) {

    /**
     * These constants are separate from visibility, whose default is the literal "public".
     */
    companion object {
        const val PRIVATE = "private_chat"
        const val PUBLIC = "public_chat"
    }
}
