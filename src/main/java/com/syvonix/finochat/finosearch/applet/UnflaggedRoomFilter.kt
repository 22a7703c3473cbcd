package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.ChannelResult
import kotlin.jvm.internal.Ref

/**
 * Passes every channel result while the shared flag is false and rejects all once it is true. The
 * item itself is never inspected.
 */
internal class UnflaggedRoomFilter(private val flagged: Ref.BooleanRef) : (ChannelResult) -> Boolean {
    override fun invoke(it: ChannelResult): Boolean {
        return !flagged.element
    }
}
