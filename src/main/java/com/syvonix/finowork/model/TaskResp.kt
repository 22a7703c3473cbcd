/*
 * Holds one page of task replies together with its paging counters.
 */
package com.syvonix.finowork.model

data class TaskResp(val total: Int,
                    val size: Int,
                    val currentPage: Int,
                    val items: MutableList<TaskReply>)
