/*
 * Immutable record of one word entry, tied to its type through typeId.
 */
package com.syvonix.finochat.model.sensitive

data class SensitiveWordsItem(
        val id: String,
        val typeId: Int,
        val word: String,
        val code: String,
        val createTime: Long
)
