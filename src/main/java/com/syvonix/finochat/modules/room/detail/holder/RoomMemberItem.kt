/*
 * Holds a room member for a list row with its position, a visibility flag and its pinyin display
 * name.
 */
package com.syvonix.finochat.modules.room.detail.holder

import com.syvonix.finochat.util.CharacterParser
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.RoomMember

class RoomMemberItem(val room: Room, val roomMember: RoomMember, val position: Int, var visible: Boolean, firstLetter: String = "") {

    val pinyinName: String = CharacterParser.getInstance().getPinyin(roomMember.getName(room.dataHandler))

    /**
     * Init always replaces the passed value with the pinyin name's uppercased first character.
     */
    var firstLetter = firstLetter

    init {
        // The first letter is always derived from the pinyin name
        this.firstLetter = pinyinName.substring(0, 1).toUpperCase()
    }

}
