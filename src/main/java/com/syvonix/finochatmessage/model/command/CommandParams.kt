/*
 * Pairs a parameter name and tips string with a required flag.
 */
package com.syvonix.finochatmessage.model.command

data class CommandParams(val name: String, val tips: String, val require: Boolean)
