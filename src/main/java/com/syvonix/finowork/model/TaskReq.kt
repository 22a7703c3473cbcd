/*
 * Bundles what a task notice needs: its content and optional file, who creates and receives it,
 * and its end and notice timing.
 */
package com.syvonix.finowork.model

data class TaskReq(val content: NoticeContent,
                   val file: NoticeFile?,
                   val creator: NoticeUser,
                   val receivers: List<NoticeUser>,
                   val receiveGroups: List<OrganizationReceiver>,
                   val toAll: Boolean,
                   val endTime: Long,
                   val noticeWay: Int,
                   val noticeTime: Long)
