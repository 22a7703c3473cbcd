/*
 * Room property record: a type string, with custom and dispatch constants given, optional order,
 * retail and staff ids, and an optional closed flag.
 */
package com.syvonix.finochat.repository.matrix

import android.support.annotation.Keep

@Keep
data class CustRoomProperty(
    val type: String,
    val orderId: String?,
    val retailId: String?,
    val staffId: String?,
    val isClosed: Boolean? = null
) {
    companion object {
        const val TYPE_CUSTOM = "custom"
        const val TYPE_DISPATCH = "dispatch"
    }
}
