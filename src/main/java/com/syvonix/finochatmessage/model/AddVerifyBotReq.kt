/*
 * Wraps a single non-null room id as the AddVerifyBotReq payload.
 */
package com.syvonix.finochatmessage.model

data class AddVerifyBotReq(val roomId: String)
