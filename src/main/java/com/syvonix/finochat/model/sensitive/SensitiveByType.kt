/*
 * Immutable holder that groups StockCode entries under one named, numbered type.
 */
package com.syvonix.finochat.model.sensitive

data class SensitiveByType(
        val typeName: String,
        val typeId: Int,
        val words: List<StockCode>
)
