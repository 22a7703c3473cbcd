package com.syvonix.finochatmessage.model

/**
 * Response holding a numeric status plus a message, both non-null in the Kotlin type.
 */
data class CheckChannelRsp(val status: Int, val message: String)
