/*
 * Wraps a list of level_param strings in one immutable data value.
 */
package com.syvonix.finochatmessage.model.convo

data class BodyParams(
    val level_param: List<String>
)
