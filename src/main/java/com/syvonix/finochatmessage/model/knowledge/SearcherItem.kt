/*
 * Groups one search item's content, its published date kept as a plain string, and its first
 * answer with that answer's url; no field is nullable.
 */
package com.syvonix.finochatmessage.model.knowledge

data class SearcherItem(
    val content: SearcherContent,
    val publishedDate: String,
    val firstAnswer: SearcherAnswer,
    val firstAnswerUrl: String
)
