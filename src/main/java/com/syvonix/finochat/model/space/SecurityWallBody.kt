/*
 * Pairs an optional SecurityWall with an owner id that defaults to null.
 */
package com.syvonix.finochat.model.space

data class SecurityWallBody(
    val securityWall: SecurityWall?,
    val owner: String? = null
)
