/*
 * Holds a list of ActivityDetail items together with three integer counts stored beside it.
 */
package com.syvonix.finowork.model

data class Activities(
    val content: List<ActivityDetail>,
    val size: Int,
    val totalPages: Int,
    val totalElements: Int
)
