/*
 * Carries a single unread task count as a plain Int.
 */
package com.syvonix.finowork.model

data class UnreadTask(val count:Int)
