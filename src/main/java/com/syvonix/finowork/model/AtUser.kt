/*
 * Immutable value holding one user's fcid, name, avatar and firstLetter.
 */
package com.syvonix.finowork.model

data class AtUser(
    val fcid: String,
    val name: String,
    val avatar: String,
    val firstLetter: String
)
