/*
 * Holds one task's content, optional file, creator, counts and timestamps, with receivers split
 * into finished and unfinished lists; only unreadReplyCount and readStatus can be reassigned.
 */
package com.syvonix.finowork.model

data class Task(
    val taskId: String,
    val content: NoticeContent,
    val file: NoticeFile?,
    val receiverFinished: List<TaskReceiver>,
    val receiverUnfinished: List<TaskReceiver>,
    val createTime: Long,
    val creator: NoticeUser,
    val receiverTotal: Int,
    val finishedTotal: Int,
    val endTime: Long,
    val finishedTime: Long,
    val status: Int,
    val overdueDay: Int,
    val personStatus: String,
    val hurryTime: Int,
    var unreadReplyCount: Int,
    val totalReplyCount: Int,
    var readStatus: String
) {
    /**
     * Builds a new list with finished receivers first, then unfinished ones; a receiver present in
     * both lists appears twice.
     */
    fun getReceivers() = receiverFinished + receiverUnfinished
}
