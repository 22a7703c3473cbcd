/*
 * Request reporting an operation on a netdisk item, with device details.
 */
package com.syvonix.finochat.model.space

data class ReportTraceReq(
    val roomId: String?,
    val operation: String,
    val netdiskID: String,
    val subNetdiskID: List<String>?,
    val deviceInfo: TraceDevice
)
