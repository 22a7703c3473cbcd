/*
 * Carries a single flag asking to turn tracing on or off.
 */
package com.syvonix.finochat.model.space

data class EnableTraceReq(val enableTrace: Boolean)
