/*
 * Orders TagUser items by the CharacterParser spelling of the lower-cased remark, or of toFcid
 * when the remark is empty. A spelling of "@" ranks first and "#" ranks last; the rest compare
 * lexicographically.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.sorting

import android.text.TextUtils
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.util.CharacterParser
import java.util.Comparator

class TagUserComparator : Comparator<TagUser> {

    private fun getSpelling(user: TagUser): String {
        val value = if (TextUtils.isEmpty(user.remark)) {
            user.toFcid
        } else {
            user.remark
        }
        // The !! requires toFcid to be non-null whenever remark is null or empty; otherwise
        // compare throws.
        return CharacterParser.getInstance().getSpelling(value!!.toLowerCase())
    }

    override fun compare(o1: TagUser, o2: TagUser): Int {
        return compareTagUsers(o1, o2)
    }

    /**
     * The spelling is recomputed on every check, so one comparison may call CharacterParser up to
     * eight times.
     */
    private fun compareTagUsers(o1: TagUser, o2: TagUser): Int {
        return when {
            TextUtils.equals(getSpelling(o1), getSpelling(o2)) -> 0
            TextUtils.equals(getSpelling(o1), "@") || TextUtils.equals(getSpelling(o2), "#") -> -1
            TextUtils.equals(getSpelling(o1), "#") || TextUtils.equals(getSpelling(o2), "@") -> 1
            else -> getSpelling(o1).compareTo(getSpelling(o2))
        }
    }
}
