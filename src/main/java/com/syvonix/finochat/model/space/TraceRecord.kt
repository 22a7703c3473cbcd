/*
 * Immutable record of one operation on a netdisk item, with operator, optional room and device.
 */
package com.syvonix.finochat.model.space

data class TraceRecord(
    val id: String,
    val netdiskID: String,
    val owner: String,
    val operator: String,
    val roomId: String?,
    val operation: String,
    val forwardSpaceId: List<String>?,
    val ts: Long,
    val deviceInfo: TraceDevice
)
