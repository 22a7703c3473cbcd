/*
 * Immutable record of one command: string fields, a Long createAt value and a list of
 * CommandParams entries.
 */
package com.syvonix.finochatmessage.model.command

data class Command(
    val appId: String,
    val name: String,
    val type: String,
    val command: String,
    val url: String,
    val userId: String,
    val state: String,
    val describe: String,
    val apptype: String,
    val createAt: Long,
    val params: List<CommandParams>,
    val from: String,
    val operateType: String
)
