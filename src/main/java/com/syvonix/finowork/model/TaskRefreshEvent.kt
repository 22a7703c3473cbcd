package com.syvonix.finowork.model

/**
 * 任务刷新事件
 *  id 任务id
 */
data class TaskRefreshEvent(val id:String? = null)
