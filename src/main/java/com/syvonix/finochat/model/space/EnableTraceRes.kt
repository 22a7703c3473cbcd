/*
 * Holds a single traceable flag, used as a response model.
 */
package com.syvonix.finochat.model.space

data class EnableTraceRes(val traceable: Boolean)
