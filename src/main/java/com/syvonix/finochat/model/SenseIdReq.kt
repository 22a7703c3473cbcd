/*
 * Request holding a single query string for a sense id lookup.
 */
package com.syvonix.finochat.model

data class SenseIdReq(val queryString: String)
