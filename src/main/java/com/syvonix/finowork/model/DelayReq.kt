/*
 * Request data for a notice with one receiverId and a NextPublishTime.
 */
package com.syvonix.finowork.model

data class DelayReq(
   val id: String,
   val content: NoticeContent,
   val file: NoticeFile?,
   val creator: NoticeUser,
   val receiverId: String,
   val NextPublishTime: Long
)
