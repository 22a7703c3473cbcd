/*
 * Pairs a user id with its password hash string; neither may be null.
 */
package com.syvonix.finochat.model

data class UserPassword(
    val userId: String,
    val userPwdHash: String
)
