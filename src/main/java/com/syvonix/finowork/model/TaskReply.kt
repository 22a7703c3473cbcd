/*
 * Plain data holder for one reply on a task; unlike TaskPush it is not Parcelable, and most of its
 * fields are nullable.
 */
package com.syvonix.finowork.model

data class TaskReply(
        val taskId: String,
        val replyType: Int,
        val toCommentId: String?,
        val fromCommentId: String?,
        val content: TaskFlow?,
        val file: NoticeFile?,
        val from: NoticeUser,
        val to: NoticeUser?,
        val receivers: List<TaskReceiver>?,
        val createTime: Long?,
        val contentType: Int?
)
