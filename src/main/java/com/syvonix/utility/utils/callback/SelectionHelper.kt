package com.syvonix.utility.utils.callback

import android.graphics.Color
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import android.widget.TextView
import java.text.BreakIterator

/**
 * Text selection inside a TextView: [showSelection] selects the word under the last touch
 * ([updateTouchPosition]) with a background colour and keeps it in [selectedText]; a touch outside
 * the text is handed to the listener's onFailure(x, y, text) instead.
 */
class SelectionHelper private constructor(builder: Builder) {

    /** The selected range of the text and its characters. */
    class SelectionInfo {
        var start: Int = 0
        var end: Int = 0
        var text: String? = null
    }

    class Builder(internal val textView: TextView) {
        internal var copyEnabled = true
        internal var selectAllEnabled = true
        internal var forwardEnabled = true
        internal var magnifierEnabled = true
        internal var selectedColor = Color.parseColor("#6633B5E5")
        internal var cursorHandleSize = 24f
        internal var cursorHandleColor = Color.parseColor("#FF33B5E5")
        internal var listener: ProgressListener? = null

        fun setCopyEnabled(enabled: Boolean) = apply { copyEnabled = enabled }
        fun setSelectAllEnabled(enabled: Boolean) = apply { selectAllEnabled = enabled }
        fun setForwardEnabled(enabled: Boolean) = apply { forwardEnabled = enabled }
        fun setMagnifierEnabled(enabled: Boolean) = apply { magnifierEnabled = enabled }
        fun setSelectedColor(color: Int) = apply { selectedColor = color }
        fun setCursorHandleSize(size: Float) = apply { cursorHandleSize = size }
        fun setCursorHandleColor(color: Int) = apply { cursorHandleColor = color }
        fun setListener(listener: ProgressListener) = apply { this.listener = listener }
        fun build() = SelectionHelper(this)
    }

    private val textView = builder.textView
    private val selectedColor = builder.selectedColor
    private var listener = builder.listener
    private var span: BackgroundColorSpan? = null
    private var touchX = 0
    private var touchY = 0

    val selectedText = SelectionInfo()

    fun updateTouchPosition(x: Int, y: Int) {
        touchX = x
        touchY = y
    }

    fun showSelection() {
        val text = textView.text
        val offset = if (textView.layout == null) -1 else textView.getOffsetForPosition(touchX.toFloat(), touchY.toFloat())
        if (text !is Spannable || offset < 0 || offset >= text.length) {
            listener?.onFailure(touchX, touchY, text.toString())
            return
        }
        val words = BreakIterator.getWordInstance()
        words.setText(text.toString())
        val end = words.following(offset).let { if (it == BreakIterator.DONE) text.length else it }
        val start = words.previous().let { if (it == BreakIterator.DONE) 0 else it }
        hideSelection()
        val newSpan = BackgroundColorSpan(selectedColor)
        text.setSpan(newSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span = newSpan
        selectedText.start = start
        selectedText.end = end
        selectedText.text = text.subSequence(start, end).toString()
        listener?.onFinish()
    }

    fun hideSelection() {
        val text = textView.text
        span?.let { if (text is Spannable) text.removeSpan(it) }
        span = null
    }

    fun clearSelection() {
        hideSelection()
        selectedText.start = 0
        selectedText.end = 0
        selectedText.text = null
    }

    fun destroy() {
        clearSelection()
        listener = null
    }
}
