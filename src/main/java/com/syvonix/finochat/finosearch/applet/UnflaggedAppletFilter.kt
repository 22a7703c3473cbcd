package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.AppletResult
import kotlin.jvm.internal.Ref

/**
 * Keeps every applet while the shared flag is false and drops all of them once it is set. The flag
 * is read on each call.
 */
internal class UnflaggedAppletFilter(private val flagged: Ref.BooleanRef) : (AppletResult) -> Boolean {
    override fun invoke(it: AppletResult): Boolean {
        return !flagged.element
    }
}
