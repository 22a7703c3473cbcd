package com.syvonix.finochatmessage.chat.attach

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * The suggestion list above the room composer (members for "@", channels for "#", commands for
 * "/", bot options, knowledge, stocks). One prompt is shown at a time: showing a type replaces the
 * list of the type shown before; hiding a type closes the list only while that type is shown.
 */
class PromptManager(private val container: ViewGroup) {

    enum class PromptType { AT, BOT_OPTION, CHANNEL, COMMAND, COMMAND_INPUT, GLOBAL_COMMAND, KNOWLEDGE, STOCK }

    /** The type whose list is on screen, or null. */
    var current: PromptType? = null
        private set

    /** The list of the type on screen, or null. */
    var recyclerView: RecyclerView? = null
        private set

    /** Shows the list of [type], built afresh by [setup] (layout manager, decorations, adapter). */
    fun show(type: PromptType, setup: RecyclerView.() -> Unit) {
        container.removeAllViews()
        val list = RecyclerView(container.context)
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        list.setup()
        container.addView(list)
        container.visibility = View.VISIBLE
        current = type
        recyclerView = list
    }

    /** Closes the list if [type] is the one on screen. */
    fun hide(type: PromptType) {
        if (current != type) {
            return
        }
        container.removeAllViews()
        container.visibility = View.GONE
        current = null
        recyclerView = null
    }

    fun isShowing(type: PromptType): Boolean = current == type
}
