/*
 * Pairs a command string with its description text as one entry.
 */
package com.syvonix.finochatmessage.model.convo

data class Command(
    val command: String,
    val description: String
)
