/*
 * Plain notice record with receivers and reply counts; only unreadReplyCount is var, so it can
 * change in place.
 */
package com.syvonix.finowork.model

data class Notice(
    val id: String,
    val fanType: String,
    val content: NoticeContent,
    val file: NoticeFile?,
    val receivers: List<NoticeReceiver>,
    val createTime: Long,
    val creator: NoticeUser,
    val status: String,
    val totalReplyCount: Int,
    var unreadReplyCount: Int
)
