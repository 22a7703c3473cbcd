/*
 * Pairs a remark name with a description; either may be null, and equality compares both.
 */
package com.syvonix.finochat.model.contact

data class Remark(
        val remarkName: String?,
        val desc: String?
)
