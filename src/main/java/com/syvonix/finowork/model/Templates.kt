/*
 * Wraps one page of Template objects with paging counters.
 */
package com.syvonix.finowork.model

data class Templates(val content: MutableList<Template>,
                     val size: Int,
                     val totalPages: Int,
                     val totalElements: Int)
