/*
 * Event that carries an optional id, which is null by default.
 */
package com.syvonix.finowork.model

data class NoticeRefreshEvent(
    val id: String? = null
)
