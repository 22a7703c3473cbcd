/*
 * One logged event: type, name, timestamp, optional id and referrer, and free-form params.
 */
package com.syvonix.finochat.model.statistics

data class Event(
    val event_id: String?,
    val event_type: String,
    val event_name: String,
    val timestamp: Long,
    val referrer: String?,
    val params: Map<String, Any>
)
