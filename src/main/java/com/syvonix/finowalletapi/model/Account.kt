/*
 * Immutable record of a fcid, an address, and a keystore and password that may be null.
 */
package com.syvonix.finowalletapi.model

data class Account(
    val fcid: String,
    val address: String,
    val keystore: String?,
    val password: String?
)
