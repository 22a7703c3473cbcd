/*
 * Gathers one notice's content, optional file, creator, creation time, type and receivers, split
 * into read and unread lists plus organization groups.
 */
package com.syvonix.finowork.model

data class NoticeDetail(
        val id: String,
        val fanType: String,
        val content: NoticeContent,
        val file: NoticeFile?,
        val receiverRead: MutableList<NoticeReceiver>,
        val receiveGroups: MutableList<OrganizationReceiver>,
        val receiverUnread: MutableList<NoticeReceiver>,
        val receiverFirst: NoticeReceiver,
        val createTime: Long,
        val creator: NoticeUser,
        val type: String) {

    /**
     * Builds a new list on each access, read receivers first, then unread ones; receiverFirst is
     * not added.
     */
    val receivers: List<NoticeReceiver> get() = receiverRead + receiverUnread
}
