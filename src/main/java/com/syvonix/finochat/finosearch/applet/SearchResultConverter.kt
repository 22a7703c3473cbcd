/*
 * Converts one AppletInfo2 into an AppletResult and attaches this converter's extra and avatar to
 * each result, storing a null avatar as an empty string.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.rest.entity.AppletInfo2
import com.syvonix.finochat.finosearch.model.AppletResult

internal class SearchResultConverter(private val extra: String, private val avatar: String?): (AppletInfo2) -> AppletResult {
    override fun invoke(it: AppletInfo2): AppletResult {
        var r: AppletResult = AppletResult(extra, avatar ?: "", it.appAvatar, it.appTitle, it.appDescription, it.appTag, it.appId)
        return r
    }
}
