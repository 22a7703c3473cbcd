/*
 * Watches a message EditText for a typed "#" or full-width "＃" and shows a channel picker through
 * PromptManager, filled by ChannelLoader. Picking an entry either opens a create-channel screen or
 * inserts the channel's name at the cursor and records name→roomId in pendingChannels. That map is
 * the shared state: extractSignals scans a message body for each recorded name to build "#"
 * signals, and onKey deletes a whole recorded name on backspace and forgets it. Any other edit
 * hides the prompt, and edits made while the activity is dispatching are ignored.
 */
package com.syvonix.finochatmessage.chat.attach

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.createDividerDecoration
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.utility.utils.attrColor
import com.google.gson.JsonObject
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.model.message.Signal
import java.util.concurrent.Callable

@SuppressLint("CheckResult")
class ChannelHelper(private val roomActivity: RoomActivity,
                    private val promptManager: PromptManager,
                    private val mEditText: EditText) : View.OnKeyListener {
    /**
     * Maps a channel display name to its room id. insertChannelMention fills it, extractSignals
     * reads it and onKey removes entries. A repeated name overwrites the earlier room id.
     */
    private val pendingChannels = HashMap<String, String>()

    init {
        // skipInitialValue keeps the text already present at construction from opening the picker.
        RxTextView.textChanges(mEditText).skipInitialValue()
                .filter { !roomActivity.isDispatching }
                .subscribe({
                    val selectionEnd = mEditText.selectionEnd
                    // pre is the character two before the cursor and last is the one just before
                    // it. For example, "hi #" with the cursor at 4 gives pre " " and last "#".
                    // Both are null when the cursor is too close to the start.
                    val pre = if (selectionEnd > 1) {
                        it.subSequence(selectionEnd - 2,
                                selectionEnd - 1).toString()
                    } else {
                        null
                    }

                    val last = if (selectionEnd > 0) {
                        it.subSequence(selectionEnd - 1,
                                selectionEnd).toString()
                    } else {
                        null
                    }

                    if (it.isNotEmpty()) {
                        if (last == "#") {
                            loadChannels()
                            return@subscribe
                        } else if (last == "＃" && (pre.isNullOrBlank())) {
                            loadChannels()
                            return@subscribe
                        }
                    }
                    // Every edit that does not end on a channel mark closes the channel prompt,
                    // including deletions that empty the field.
                    promptManager.hide(PromptManager.PromptType.CHANNEL)
                })
    }

    private fun loadChannels() {
        // Results go to renderChannelList, and a failure, such as a missing session in
        // ChannelLoader, is only logged.
        Observable.fromCallable(ChannelLoader)
                .observableIoMain()
                .subscribe(::renderChannelList, ChannelLoadErrorHandler)
    }

    @SuppressLint("SetTextI18n")
    private fun renderChannelList(channels: List<RoomSummary>) {
        // An empty list hides the prompt instead of showing an empty picker.
        if (channels.isEmpty()) {
            promptManager.hide(PromptManager.PromptType.CHANNEL)
            return
        }

        promptManager.show(PromptManager.PromptType.CHANNEL) {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(createDividerDecoration(context, marginStart = dip(9)))
            MultiTypeAdapter2<RoomSummary>(ItemDiffCallback<RoomSummary>()).apply {
                addType(R.layout.fc_item_channel_name,
                        { holder, data, _ ->
                            if (data.roomId.isNullOrBlank()) {
                                // An entry without a room id is the placeholder row from
                                // ChannelLoader. It is drawn as the create-new-channel row in the
                                // theme's normal color.
                                holder.itemView.findViewById<TextView>(R.id.tvName).setTextColor(this@show.context.attrColor(
                                        R.attr.TP_color_normal))
                                holder.itemView.findViewById<TextView>(R.id.tvName).text = "# 创建新频道"
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvName).setTextColor(Color.parseColor("#333333"))
                                // Any leading "#" is removed before "# " is added, so a name never
                                // shows a doubled mark.
                                val name = RoomHelper.getRoomDisplayName(roomActivity, ServiceLocator.getInstance().sessionManager.currentSession, ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler?.store?.getRoom(data.roomId)).removePrefix("#")
                                holder.itemView.findViewById<TextView>(R.id.tvName).text = "# $name"
                            }
                        }, null,
                        { _, data, _ ->
                            promptManager.hide(PromptManager.PromptType.CHANNEL)
                            // The placeholder opens the create-channel route with request code 13
                            // and a flag asking it to return the new channel id. A real channel is
                            // inserted into the text.
                            if (data.roomId.isNullOrBlank()) {
                                ARouter.getInstance()
                                        .build("/finoChatMessage/createChannelActivity")
                                        .withBoolean("EXTRA_SET_RESULT_CHANNEL_ID", true)
                                        .navigation(roomActivity, 13)
                            } else {
                                insertChannelMention(data)
                            }
                        }, { true })
                submitList(channels)
                this@show.adapter = this
            }
        }
    }

    /**
     * Records the room under its full display name and turns a full-width mark before the cursor
     * into "#". It then inserts the name without its leading "#", followed by a space. For
     * example, "＃" plus the name "#dev" becomes "#dev ".
     */
    fun insertChannelMention(summary: RoomSummary) {
        val channelName = RoomHelper.getRoomDisplayName(roomActivity,
                ServiceLocator.getInstance().sessionManager.currentSession,
                ServiceLocator.getInstance().sessionManager.currentSession!!
                        .dataHandler?.store?.getRoom(summary.roomId))
        pendingChannels[channelName] = summary.roomId

        val selectionEnd = mEditText.selectionEnd
        if (selectionEnd > 0) {
            // The replacement keeps the text length, so selectionEnd is still valid for the insert
            // below.
            if ("${mEditText.text[selectionEnd - 1]}" == "＃") {
                mEditText.text.replace(selectionEnd - 1,
                        selectionEnd, "#")
            }
        }

        mEditText.text.insert(selectionEnd,
                "${channelName.removePrefix("#")} ")
    }

    /**
     * Each occurrence of each recorded name becomes a "#" Signal carrying the current user id and
     * the room id, spanning from its start to start plus the name length. For example, body "#dev
     * and #dev" with key "#dev" gives spans 0–4 and 9–13. An empty map or no match yields an empty
     * list.
     */
    fun extractSignals(body: String): List<Signal> {
        return pendingChannels.flatMap { p ->
            var startIndex = body.indexOf(p.key)
            val signals = ArrayList<Signal>()
            while (startIndex >= 0) {
                val content = JsonObject()
                content.addProperty("inviter",
                        ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
                content.addProperty("roomId", p.value)

                signals.add(Signal("#", content,
                        startIndex,
                        startIndex + p.key.length))
                // The search resumes one character after the last match, so overlapping
                // occurrences are counted too.
                startIndex = body.indexOf(p.key, startIndex + 1)
            }
            signals
        }

    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            val body = mEditText.text.toString()
            val end = mEditText.selectionEnd

            // Searches backward from the cursor for the nearest "#". The trimmed text from there
            // to the cursor must equal a recorded name exactly. For example, "hi #dev " with the
            // cursor at 8 gives start 3 and lastKey "#dev".
            val start = (body).lastIndexOf("#", end)
            if (start >= 0 && end > start) {
                val lastKey = (body).substring(start, end).trim()
                if (pendingChannels.containsKey(lastKey)) {
                    // Removes the whole mention, trailing space included. Returning true consumes
                    // the key so the normal one-character delete does not also run.
                    mEditText.text.delete(start, end)
                    pendingChannels.remove(lastKey)
                    return true
                }
            }
        }
        // Any other key, or a backspace not at a recorded mention, falls through to the EditText's
        // default handling.
        return false
    }


    /**
     * Puts the placeholder first, then favourite channels, then common ones. Only rooms whose
     * stored state is a channel and not archived are kept, and rooms missing from the store are
     * dropped. With no current session, the !! throws and the error reaches
     * ChannelLoadErrorHandler.
     */
    private object ChannelLoader : Callable<ArrayList<RoomSummary>> {
        override fun call(): ArrayList<RoomSummary> {
            return arrayListOf<RoomSummary>().apply {
                val sections = RoomSummaryUtils.getRoomSections(ServiceLocator.getInstance()
                        .sessionManager.currentSession!!)

                val store = ServiceLocator.getInstance().sessionManager
                        .currentSession!!.dataHandler?.store

                fun isChannel(summary: RoomSummary): Boolean {
                    val state = store?.getRoom(summary.roomId)?.state
                    return state != null && state.isChannel && !state.archive
                }

                add(RoomSummary()) // create new channel
                addAll(sections.favouriteSummaries?.filter(::isChannel).orEmpty())
                addAll(sections.commonSummaries?.filter(::isChannel).orEmpty())

            }
        }
    }

    /**
     * Only logs the failure; the prompt is left in whatever state it already had.
     */
    private object ChannelLoadErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            AppLogger.logError("ChannelHelper", "loadChannels : ${throwable.localizedMessage}")
        }
    }

    companion object
}
