package com.syvonix.finochat.finocontacts.contact.tags.preview.list

import java.util.Comparator

/**
 * Orders preview rows by section letter, A to Z, with the "#" section (everything outside A-Z)
 * last; rows of one letter keep their order, so each section stays together.
 */
class CatalogComparator : Comparator<ContactWrapper> {

    override fun compare(o1: ContactWrapper, o2: ContactWrapper): Int {
        val left = o1.firstLetter
        val right = o2.firstLetter
        return when {
            left == right -> 0
            left == "#" -> 1
            right == "#" -> -1
            else -> left.compareTo(right)
        }
    }
}
