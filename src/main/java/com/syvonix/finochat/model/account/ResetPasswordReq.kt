/*
 * Holds five non-null strings for a password reset: app type, organization, mobile, verification
 * and new password.
 */
package com.syvonix.finochat.model.account

data class ResetPasswordReq(
    val appType: String,
    val organization: String,
    val mobile: String,
    val verification: String,
    val password: String
)
