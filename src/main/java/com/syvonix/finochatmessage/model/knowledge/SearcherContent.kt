/*
 * Holds one non-null description string alongside a non-null list of description strings.
 */
package com.syvonix.finochatmessage.model.knowledge

data class SearcherContent(
    val description: String,
    val descriptions: List<String>
)
