/*
 * Describes one flow entry with an optional message type, message text, optional user ids, a flow
 * type and a creation time.
 */
package com.syvonix.finowork.model

data class TaskFlow(
    val msgtype: String?,
    val message: String,
    val userIds: List<String>?,
    val flowType: Int? = 0,     //默认为0
    val flowCreateTime: Long? = 0

) {
    /**
     * Codes 1 to 5 for flowType; the field's default of 0 matches none of them.
     */
    companion object {
        const val TYPE_FINISHED: Int = 1
        const val TYPE_UNFINISHED: Int = 2
        const val TYPE_SENDER_UNFINISHED: Int = 3
        const val TYPE_SENDER_FINISHED: Int = 4
        const val TYPE_SENDER_CLOSE: Int = 5
    }
}
