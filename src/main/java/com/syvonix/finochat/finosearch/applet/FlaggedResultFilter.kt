/*
 * Accepts a contact result only while the shared flag is false; the contact's contents are never
 * inspected.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.ContactResult
import kotlin.jvm.internal.Ref

internal class FlaggedResultFilter(private val flag: Ref.BooleanRef) {

    fun matches(contact: ContactResult): Boolean {
        return !flag.element
    }
}
