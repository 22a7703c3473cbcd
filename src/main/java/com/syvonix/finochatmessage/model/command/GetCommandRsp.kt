package com.syvonix.finochatmessage.model.command

/**
 * Each category may be null when absent; commands merges them in bot, private, public, system
 * order.
 */
data class GetCommandRsp(
    val bot: List<Command>?,
    val `private`: List<Command>?,
    val `public`: List<Command>?,
    val system: List<Command>?
) {
    /** All commands of every category, skipping categories that are absent. */
    val commands: List<Command>
        get() = listOfNotNull(bot, `private`, `public`, system).flatten()
}
