/*
 * Describes one named hint with a detail string and a Gson JsonObject message.
 */
package com.syvonix.finochatmessage.model.convo

import com.google.gson.JsonObject

data class BotInputHint(
    val name: String,
    val detail: String,
    val message: JsonObject
)
