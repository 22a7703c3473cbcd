/*
 * Immutable value carrying taskId, fcid, status and needNotice, where needNotice defaults to 0
 * when omitted.
 */
package com.syvonix.finowork.model

data class StatusReq(
    val taskId: String,
    val fcid: String,
    val status: String,
    val needNotice: Int = 0
)
