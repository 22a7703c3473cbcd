/*
 * Both fields are nullable, so callers must handle a missing botId or commands list.
 */
package com.syvonix.finochatmessage.model.convo

data class CommandRsp(
    val botId: String?,
    val commands: List<Command>?
)
