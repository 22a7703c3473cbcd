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

    /** The wrapped user, under the name the tag manager reads. */
    val user: TagUser
        get() = tagUser

    /**
     * First letter of the pinyin of the remark (or of the fcid when there is no remark); the tag
     * manager rewrites anything outside A-Z to "#".
     */
    var sortLetter: String = run {
        val strKey = if (TextUtils.isEmpty(tagUser.remark)) tagUser.toFcid else tagUser.remark
        val pinyinStr = CharacterParser.getInstance().getSpelling(strKey)
        pinyinStr.substring(0, 1).toUpperCase()
    }
}
