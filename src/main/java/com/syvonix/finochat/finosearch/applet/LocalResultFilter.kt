package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.NetdiskResult
import kotlin.jvm.internal.Ref

// Keeps every result until the shared flag is set.
class LocalResultFilter(private val flag: Ref.BooleanRef) : (NetdiskResult) -> Boolean {

    /**
     * The result itself is never inspected; only the shared flag decides, so setting it drops
     * every later result.
     */
    fun isNotExcluded(it: NetdiskResult): Boolean {
        return ! flag.element
    }

    override fun invoke(result: NetdiskResult): Boolean {
        return isNotExcluded(result)
    }
}
