package com.syvonix.finochat.util

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.widget.TextView

/**
 * Shows markdown text in a TextView: headings (#), **bold**, *italic*, `code` and [links](url);
 * other text stays as written.
 */
class MarkdownRenderer private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: MarkdownRenderer? = null

        @JvmStatic
        fun get(context: Context): MarkdownRenderer =
                instance ?: synchronized(this) {
                    instance ?: MarkdownRenderer(context.applicationContext ?: context).also { instance = it }
                }

        private val INLINE = Regex("""\*\*(.+?)\*\*|\*(.+?)\*|`(.+?)`|\[(.+?)]\((\S+?)\)""")
    }

    fun render(textView: TextView, markdown: String) {
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = toSpanned(markdown)
    }

    fun toSpanned(markdown: String): Spanned {
        val out = SpannableStringBuilder()
        markdown.lines().forEachIndexed { index, raw ->
            if (index > 0) out.append('\n')
            var line = raw
            var level = 0
            while (level < line.length && level < 6 && line[level] == '#') level++
            if (level > 0 && line.length > level && line[level] == ' ') {
                line = line.substring(level + 1)
            } else {
                level = 0
            }
            val lineStart = out.length
            appendInline(out, line)
            if (level > 0) {
                out.setSpan(StyleSpan(Typeface.BOLD), lineStart, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                out.setSpan(RelativeSizeSpan(1.6f - level * 0.1f), lineStart, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return out
    }

    private fun appendInline(out: SpannableStringBuilder, line: String) {
        var last = 0
        for (match in INLINE.findAll(line)) {
            out.append(line, last, match.range.first)
            val start = out.length
            val g = match.groups
            when {
                g[1] != null -> { out.append(g[1]!!.value); out.setSpan(StyleSpan(Typeface.BOLD), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
                g[2] != null -> { out.append(g[2]!!.value); out.setSpan(StyleSpan(Typeface.ITALIC), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
                g[3] != null -> { out.append(g[3]!!.value); out.setSpan(TypefaceSpan("monospace"), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
                else -> { out.append(g[4]!!.value); out.setSpan(URLSpan(g[5]!!.value), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
            last = match.range.last + 1
        }
        out.append(line, last, line.length)
    }
}
