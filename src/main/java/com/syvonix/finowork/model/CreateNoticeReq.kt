/*
 * Request data for creating a notice, sent to individual receivers, organization groups or, via
 * toAll, everyone.
 */
package com.syvonix.finowork.model

data class CreateNoticeReq(
    val fanType: String,
    val content: NoticeContent,
    val file: NoticeFile?,
    val creator: NoticeUser,
    val receivers: List<NoticeUser>,
    val receiveGroups: List<OrganizationReceiver>,
    val toAll: Boolean
)
