/*
 * RxJava predicate that passes only ContactsFlagEvent instances, for filtering a stream of
 * arbitrary events.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.repository.event.ContactsFlagEvent
import io.reactivex.functions.Predicate

private object RoomActivityRoomEventFilter : Predicate<Any> {
    override fun test(t: Any): Boolean {
        return t is ContactsFlagEvent
    }
}
