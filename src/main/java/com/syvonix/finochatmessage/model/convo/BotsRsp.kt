/*
 * Wraps a list of Bot values, each holding an fcid and a name.
 */
package com.syvonix.finochatmessage.model.convo

data class BotsRsp(
    val bots: List<Bot>
)
