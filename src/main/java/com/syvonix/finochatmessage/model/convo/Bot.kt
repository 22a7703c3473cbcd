/*
 * Pairs a bot's fcid string with its name string as one value.
 */
package com.syvonix.finochatmessage.model.convo

data class Bot(
    val fcid: String,
    val name: String
)
