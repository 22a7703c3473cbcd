/*
 * Response holding a single senseId string returned for a lookup.
 */
package com.syvonix.finochat.model

data class SenseIdRsp(val senseId: String)
