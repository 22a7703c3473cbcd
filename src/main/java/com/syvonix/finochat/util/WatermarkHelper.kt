package com.syvonix.finochat.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The text of the watermark laid over confidential content: who is looking, and when. */
class WatermarkHelper {
    companion object {
        /** The watermark line for the viewing user: department, name and the phone's last four digits. */
        @JvmStatic
        fun buildWatermark(name: String?): String = SessionCleaner.buildWatermark(name?.trim().orEmpty())

        /** The second line: today's date. */
        @JvmStatic
        fun getDescription(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }
}
