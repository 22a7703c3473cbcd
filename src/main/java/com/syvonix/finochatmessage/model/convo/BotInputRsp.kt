/*
 * Pairs a tipMsg string with a list of BotInputHint entries.
 */
package com.syvonix.finochatmessage.model.convo

data class BotInputRsp(
    val tipMsg: String,
    val messages: List<BotInputHint>
)
