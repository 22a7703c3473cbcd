/*
 * Immutable share record; resourceId and contentId may be null, and shareViewName defaults to null
 * when omitted.
 */
package com.syvonix.finochat.model

data class Share (
    val id: String,
    val staffId: String,
    val from: String,
    val to: String,
    val type: String,
    val resourceId: String?,
    val contentId: String?,
    val shareViewName: String? = null
)
