/*
 * Pairs a TagUser with a one-character, upper-case section letter taken from the CharacterParser
 * spelling of its remark, or of toFcid when the remark is empty.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.list

import android.text.TextUtils
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.util.CharacterParser

class ContactWrapper(val user: TagUser, var firstLetter: String = "") {

    init {
        val value = if (TextUtils.isEmpty(user.remark)) {
            user.toFcid
        } else {
            user.remark
        }
        // Replaces any firstLetter passed in. substring(0, 1) needs a non-empty spelling.
        firstLetter = CharacterParser.getInstance().getSpelling(value).substring(0, 1).toUpperCase()
    }
}
