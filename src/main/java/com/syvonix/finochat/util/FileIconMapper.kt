package com.syvonix.finochat.util

import com.syvonix.finochat.sdkcommon.R

/** The icon shown for a file, chosen by its extension (without the dot, any case). */
object FileIconMapper {
    private val groups = mapOf(
            R.drawable.fc_file_icon_pdf to setOf("pdf"),
            R.drawable.fc_file_icon_word to setOf("doc", "docx", "wps", "rtf"),
            R.drawable.fc_file_icon_excel to setOf("xls", "xlsx", "csv", "et"),
            R.drawable.fc_file_icon_ppt to setOf("ppt", "pptx", "key", "dps"),
            R.drawable.fc_file_icon_image to setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
            R.drawable.fc_file_icon_video to setOf("mp4", "mov", "avi", "mkv", "3gp", "wmv", "flv"),
            R.drawable.fc_file_icon_audio to setOf("mp3", "wav", "aac", "amr", "m4a", "ogg", "flac"),
            R.drawable.fc_file_icon_zip to setOf("zip", "rar", "7z", "tar", "gz"),
            R.drawable.fc_file_icon_text to setOf("txt", "md", "log", "json", "xml", "html")
    )

    @JvmStatic
    fun getIconResource(extension: String): Int {
        val ext = extension.lowercase()
        return groups.entries.firstOrNull { ext in it.value }?.key ?: R.drawable.fc_file_icon_unknown
    }
}
