/*
 * Immutable data class wrapping a single integer fanPermission value.
 */
package com.syvonix.finowork.model

data class FanPermission(
    val fanPermission: Int
)
