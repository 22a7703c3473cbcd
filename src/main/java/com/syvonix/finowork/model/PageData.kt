/*
 * Generic holder for one page of items with total, size and current page.
 */
package com.syvonix.finowork.model

data class PageData<T>(
    val total: Int,
    val size: Int,
    val currentPage: Int,
    val items: List<T>
)
