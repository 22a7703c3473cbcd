/*
 * Immutable pair of a code and its word; data-class equality compares both fields.
 */
package com.syvonix.finochat.model.sensitive

data class StockCode(
        val code: String,//含义代码
        val word: String //敏感词

)
