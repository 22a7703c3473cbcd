/*
 * Pairs nullable type and fcid with content kept as a raw JSON tree.
 */
package com.syvonix.finochatmessage.model

import com.google.gson.JsonElement

data class ConsultMsg(val type: String?, val fcid: String?, val content: JsonElement)
