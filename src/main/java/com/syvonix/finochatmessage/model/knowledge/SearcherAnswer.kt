/*
 * Wraps the single non-null image string that SearcherItem uses as its first answer.
 */
package com.syvonix.finochatmessage.model.knowledge

data class SearcherAnswer(
    val image: String
)
