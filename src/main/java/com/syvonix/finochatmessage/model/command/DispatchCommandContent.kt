/*
 * Holds one named item with detail text and a raw Gson JsonObject payload.
 */
package com.syvonix.finochatmessage.model.command

import com.google.gson.JsonObject

data class DispatchCommandContent(val name: String, val detail: String, val content: JsonObject)
