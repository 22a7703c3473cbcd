/*
 * Carries a single unread notice count as a plain Int.
 */
package com.syvonix.finowork.model

data class UnReadNotice(val unread: Int)
