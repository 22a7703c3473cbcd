/*
 * Request body with a user id and the old and new password hashes.
 */
package com.syvonix.finochat.model

data class ChangePasswordReq(
        val userId: String,
        val OldUserPwdHash: String,
        val NewUserPwdHash: String
)
