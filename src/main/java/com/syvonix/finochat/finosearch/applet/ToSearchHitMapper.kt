package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.KnowledgeInfo
import com.syvonix.finochat.finosearch.model.KnowledgeResult

internal class ToSearchHitMapper(private val query: String?) {

    /**
     * Description text is trimmed of tab characters, then remaining tabs become spaces; a null
     * query maps to an empty string, as does a null image.
     */
    fun toSearchHit(info: KnowledgeInfo): KnowledgeResult {
        // trims tab characters
        val text = info.description.trim('\t')
        val content = text.trim().replace('\t', ' ', true)
        return KnowledgeResult(query ?: "", info.title, content, info.image
                ?: "", info.group, info.date, info.url)
    }
}
