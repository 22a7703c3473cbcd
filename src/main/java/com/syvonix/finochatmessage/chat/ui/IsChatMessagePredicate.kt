/*
 * RxJava filter that passes a value only when it is a NoOpAction instance.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochatmessage.chat.action.NoOpAction
import io.reactivex.functions.Predicate

object IsChatMessagePredicate : Predicate<Any> {
    override fun test(t: Any) = t is NoOpAction
}
