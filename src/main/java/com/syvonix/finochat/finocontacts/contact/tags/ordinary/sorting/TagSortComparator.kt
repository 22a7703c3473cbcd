/*
 * Orders TagResult items by the upper-cased spelling that CharacterParser gives for their tag. A
 * null tag is read as an empty string. A spelling of "@" sorts before the others, "#" sorts after
 * them, and the rest compare lexicographically.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.sorting

import android.text.TextUtils
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.util.CharacterParser
import java.util.Comparator

class TagSortComparator : Comparator<TagResult> {


    override fun compare(o1: TagResult, o2: TagResult): Int {
        return compareTagResults(o1, o2)
    }

    private fun getSpelling(result: TagResult): String {
        val spelling = CharacterParser.getInstance().getSpelling(result.tag ?: "")
        return spelling.toUpperCase()
    }

    /**
     * Equal spellings are checked first, so "@" against "@" gives 0. For "#" against "@", the -1
     * branch is skipped and the result is 1.
     */
    private fun compareTagResults(o1: TagResult, o2: TagResult): Int {
        return when {
            TextUtils.equals(getSpelling(o1), getSpelling(o2)) -> 0
            TextUtils.equals(getSpelling(o1), "@") || TextUtils.equals(getSpelling(o2), "#") -> -1
            TextUtils.equals(getSpelling(o1), "#") || TextUtils.equals(getSpelling(o2), "@") -> 1
            else -> getSpelling(o1).compareTo(getSpelling(o2))
        }
    }
}
