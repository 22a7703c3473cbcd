/*
 * Wraps a single non-null user id for the user section of a statistics request.
 */
package com.syvonix.finochat.model.statistics

data class UserInfo(
    val user_id: String
)
