/*
 * Pairs a used amount with a total, both held as Long values.
 */
package com.syvonix.finochat.model.space

data class Capacity(val used: Long, val total: Long)
