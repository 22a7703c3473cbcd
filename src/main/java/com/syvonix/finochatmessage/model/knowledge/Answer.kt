/*
 * Holds one answer's title, source, description, thumbnail and url, any of which may be null.
 */
package com.syvonix.finochatmessage.model.knowledge

data class Answer(
    val title: String?,
    val source: String?,
    val description: String?,
    val thumbnail: String?,
    val url: String?
)
