/*
 * Holds one string, open, describing the cloud secret state.
 */
package com.syvonix.finochat.model

data class CloudSecretState(val open: String)
