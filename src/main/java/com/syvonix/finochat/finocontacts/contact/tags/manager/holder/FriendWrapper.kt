package com.syvonix.finochat.finocontacts.contact.tags.manager.holder

import android.text.TextUtils
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.util.CharacterParser

class FriendWrapper(val tagUser: TagUser) {

    var sortKey: String = ""

    /**
     * Identity is the fcid alone, so wrappers with different remarks but the same fcid are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is FriendWrapper && other.tagUser.toFcid == tagUser.toFcid
    }

    override fun hashCode(): Int {
        return tagUser.toFcid!!.hashCode()
    }

    fun getSortLetter(): String {
        val strKey = if (TextUtils.isEmpty(tagUser.remark)) tagUser.toFcid else tagUser.remark
        val pinyinStr = CharacterParser.getInstance().getSpelling(strKey)
        return pinyinStr.substring(0, 1).toUpperCase()
    }
}
