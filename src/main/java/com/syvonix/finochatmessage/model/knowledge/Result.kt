/*
 * Pairs an Int total with a list of Source entries; the total is its own field, so it need not
 * equal the list size.
 */
package com.syvonix.finochatmessage.model.knowledge

data class Result(
    val total: Int,
    val source: List<Source>
)
