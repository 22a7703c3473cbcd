/*
 * Groups three nullable strings for an Advisor; any of them may be absent.
 */
package com.syvonix.finochatmessage.model

data class Advisor(val custCode: String?, val zyCode: String?, val branchName: String?)
