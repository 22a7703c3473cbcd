/*
 * Immutable snapshot of one word group: its settings, receiver strings and SensitiveWordsItem
 * entries, plus a separate total count.
 */
package com.syvonix.finochat.model.sensitive

data class SensitiveWords(
        val groupId: Int,
        val groupName: String,
        val level: Int,
        val lastVersion: Long?,
        val monitoring: Int,
        val blocked: Boolean,
        val receivers: List<String>,
        val words: List<SensitiveWordsItem>,
        val total: Int
)
