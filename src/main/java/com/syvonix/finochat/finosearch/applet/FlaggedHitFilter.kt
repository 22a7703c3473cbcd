/*
 * Rejects every knowledge result while the shared flag is set, without ever looking at the result
 * itself.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.KnowledgeResult
import kotlin.jvm.internal.Ref

internal class FlaggedHitFilter(private val flag: Ref.BooleanRef) {

    fun matches(result: KnowledgeResult): Boolean {
        return !flag.element
    }
}
