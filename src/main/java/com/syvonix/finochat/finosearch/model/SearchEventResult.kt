/*
 * Turns a search-hit Event into display fields: sender, room and event IDs, a formatted time, the
 * parsed message, and a copy of its body with each server-reported highlight term colored.
 * Properties initialize in declaration order, so message is already parsed when highlightedBody
 * reads its body.
 */
package com.syvonix.finochat.finosearch.model

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.util.DateUtils
import com.syvonix.utility.utils.attrColor
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils
import java.util.ArrayList

class SearchEventResult(event: Event, private val context: Context) {

    val sender = event.sender
    val roomId = event.roomId
    val eventId = event.eventId
    val formattedTime: String? = DateUtils.TimeFormatter.formatTime(context, event.originServerTs)
    val message: Message = JsonUtils.toMessage(event.content)
    val highlightedBody: SpannableStringBuilder = highlightText(context, message.body, event.highlights)

    /**
     * Matching ignores case, and each keyword is trimmed before it is searched for.
     */
    private fun highlightText(context: Context, originText: String, highlights: List<String>): SpannableStringBuilder {
        val span = SpannableStringBuilder(originText)
        highlights
                .map { it.trim() }
                .forEach { keyword ->
                    var searchIndex = originText.indexOf(keyword, 0, true)
                    if (searchIndex > -1) {
                        while (searchIndex > -1) {
                            span.setSpan(ForegroundColorSpan(context.attrColor(R.attr.TP_color_normal)), searchIndex, searchIndex + keyword.length, 33)
                            // Restarting one past the match start, not its end, lets overlapping
                            // matches each get a span, e.g. "aa" in "aaa" is colored at 0 and 1.
                            searchIndex = originText.indexOf(keyword, searchIndex + 1, true)
                        }
                    }
                }

        return span
    }
}
