/*
 * Describes a reply on a topic: sender, optional target, content or file, receivers and creation
 * time.
 */
package com.syvonix.finowork.model

data class NoticeReply(
    val topicId: String,
    val replyType: Int,
    val toCommentId: String?,
    val fromCommentId: String?,
    val content: NoticeContent?,
    val file: NoticeFile?,
    val from: NoticeUser,
    val to: NoticeUser?,
    val receivers: List<NoticeReceiver>?,
    val createTime: Long?
)
