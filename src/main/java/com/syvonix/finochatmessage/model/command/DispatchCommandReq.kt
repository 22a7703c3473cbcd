/*
 * Request pairing a command string with string parameters keyed by name.
 */
package com.syvonix.finochatmessage.model.command

data class DispatchCommandReq(val command: String, val params: Map<String, String>)
