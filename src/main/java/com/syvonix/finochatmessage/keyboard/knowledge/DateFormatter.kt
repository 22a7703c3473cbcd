package com.syvonix.finochatmessage.keyboard.knowledge

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the update time of a knowledge-base answer as a date (yyyy-MM-dd). The server sends either
 * milliseconds or a "yyyy-MM-dd[ HH:mm[:ss]]" text; anything else is shown as it came.
 */
class DateFormatter private constructor() {

    companion object {
        private val instance = DateFormatter()

        @JvmStatic
        fun getInstance(): DateFormatter = instance
    }

    fun formatDate(time: String?): String {
        if (time.isNullOrBlank()) return ""
        val out = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        time.toLongOrNull()?.let { return out.format(Date(it)) }
        for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            try {
                return out.format(SimpleDateFormat(pattern, Locale.getDefault()).parse(time)!!)
            } catch (e: java.text.ParseException) {
                // next form
            }
        }
        return time
    }
}
