/*
 * Pairs an Int total with the list of SearcherItem entries; the total is a separate field, so it
 * can differ from items.size.
 */
package com.syvonix.finochatmessage.model.knowledge

data class SearcherResult(
    val total: Int,
    val items: List<SearcherItem>
)
