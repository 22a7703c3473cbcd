/*
 * Wraps a list of tag strings as a single-field data class.
 */
package com.syvonix.finochat.model.space

data class TagBody(
    val tag: List<String>
)
