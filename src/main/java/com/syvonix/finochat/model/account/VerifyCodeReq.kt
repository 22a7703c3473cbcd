/*
 * Pairs a mobile number with its verification code, both non-null strings.
 */
package com.syvonix.finochat.model.account

data class VerifyCodeReq(
    val mobile: String,
    val verification: String
)
