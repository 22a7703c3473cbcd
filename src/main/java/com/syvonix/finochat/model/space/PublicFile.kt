/*
 * Holds a single public flag, backtick-escaped because public is a Kotlin modifier.
 */
package com.syvonix.finochat.model.space

data class PublicFile(
        val `public`: Boolean
)
