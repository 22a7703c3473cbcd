package com.syvonix.finochat.model.account

/**
 * Every field except crypto may be null, so each needs a null check before use.
 */
data class RsaPublicKeyRsp(
    val crypto: Boolean,
    val encryptionScheme: String?,
    val pkcsType: String?,
    // Name matches the JSON key read by field name
    val b: Int?,
    val encoding: String?,
    val sourceEncoding: String?,
    val publicKey: String?
)
