/*
 * Tracks @-mentions in a room's message box. It watches text changes and pops up a filtered member
 * list when the user types @ or ＠. Chosen names are inserted into the text and recorded as
 * name-to-userId pairs, which are later turned into Signal spans for a message body. Picking a bot
 * from a leading @ enters a bot input mode: the typed text is posted to the bot API at most once
 * per second, and the returned tip and options drive an inline hint and a second prompt list. A
 * delete-key handler removes a recorded mention in one step. The mention map, the selected bot and
 * the last tip are shared by all these paths.
 */
package com.syvonix.finochatmessage.chat.attach

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.MatrixUtilsKt
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.PinyinConverter
import com.syvonix.finochat.util.LetterComparator
import com.syvonix.finochat.util.createDividerDecoration
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.BotApiProvider
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.model.convo.BodyParams
import com.syvonix.finochatmessage.model.convo.BotInputHint
import com.syvonix.finochatmessage.model.convo.BotInputRsp
import com.google.gson.JsonPrimitive
import com.jakewharton.rxbinding2.widget.RxTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.message.Signal
import sj.keyboard.utils.EmoticonsKeyboardUtils
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * onKey only runs if this object is registered as the key listener of mEditText.
 */
@SuppressLint("CheckResult")
class MentionManager(
    private val roomActivity: RoomActivity,
    private val promptManager: PromptManager,
    private val mRoom: Room,
    private val mUserId: String,
    private val mEditText: EditText, private val inputHint: TextView
) : View.OnKeyListener {

    /**
     * Maps the display name exactly as inserted after @ to its user id; recording the same name
     * again replaces its id.
     */
    private val mentionedUsers = hashMapOf<String, String>()

    /**
     * Bot selected for bot input mode. While non-null, text changes refresh the hint instead of
     * searching members, and the second subscription is active. It is reset only when the text
     * becomes empty.
     */
    private var currentMember: Member? = null

    /**
     * Last tipMsg returned by the bot API, read by updateHint.
     */
    private var hintText: String? = null

    init {
        // skipInitialValue keeps the text already present at subscription from opening a prompt.
        // Both subscriptions below attach to this same source separately.
        val textChangeScheduler = RxTextView.textChanges(mEditText)
            .skipInitialValue()
        textChangeScheduler
            .bindToLifecycle(roomActivity)
            .filter { !roomActivity.isDispatching }
            .subscribe { text ->
                val selectionEnd = mEditText.selectionEnd
                val lastLastC = if (selectionEnd > 1) text.subSequence(selectionEnd - 2, selectionEnd - 1).toString() else null
                // Character just before the cursor, or null when the cursor is at 0.
                val lastC = if (selectionEnd > 0) text.subSequence(selectionEnd - 1, selectionEnd).toString() else null
                // lastIndexOf with selectionEnd as start searches backward, and max keeps
                // whichever of @ or ＠ is nearer the cursor. The result is -1 when neither occurs;
                // for "hi @zh" with the cursor at 6 it gives 3.
                val atIndex = max(text.lastIndexOf("@", selectionEnd), text.lastIndexOf("＠", selectionEnd))
                // Clearing the text leaves bot mode and drops the stored tip.
                if (text.isEmpty()) {
                    promptManager.hide(PromptManager.PromptType.AT)
                    promptManager.hide(PromptManager.PromptType.BOT_OPTION)
                    currentMember = null
                    hintText = null
                } else if (currentMember == null) {
                    if (lastC == "@" || lastC == "＠") {
                        renderMembers(loadMembers())
                    } else if (atIndex != -1 && atIndex < selectionEnd && selectionEnd - atIndex < 10) {
                        val queryWord = text.subSequence(atIndex + 1, selectionEnd).toString()
                        val members = loadMembers()
                            .filter { it.displayName.contains(queryWord) || it.firstLetter.contains(queryWord) }
                        renderMembers(members)
                    } else {
                        promptManager.hide(PromptManager.PromptType.AT)
                    }
                } else {
                    // In bot mode typing only refreshes the inline hint; no member prompt is
                    // shown.
                    updateHint()
                }
            }

        textChangeScheduler
            .bindToLifecycle(roomActivity)
            .filter { !roomActivity.isDispatching }
            .filter { currentMember != null }
            .throttleLast(1000, TimeUnit.MILLISECONDS)
            .flatMap {
                // If the member was cleared after the filter, never() produces no request.
                currentMember?.let { member ->
                    val input = mEditText.text
                    // Strips the leading "@Name" and splits the rest on spaces, dropping empty
                    // pieces. For example "@Bot weather  today" becomes ["weather", "today"].
                    val words = input.removePrefix("@${member.displayName}").split(" ")
                        .filter { it.isNotEmpty() }
                    BotApiProvider.createBotApi()
                        .postInput(currentMember!!.userId, BodyParams(words))
                        .onErrorResumeNext(Function<Throwable, Observable<BotInputRsp>> {
                            AppLogger.logger.logErrorWithThrowable(TAG, "getBotInput", it)
                            Observable.never<BotInputRsp>()
                        })

                } ?: Observable.never<BotInputRsp>()
            }
            .observableIoMain()
            .subscribe({ response ->
                hintText = response.tipMsg
                updateHint()
                // An empty message list hides the option prompt.
                renderBotHints(response.messages)
            }, {
                AppLogger.logger.logErrorWithThrowable(TAG, "getBotInput", it)
            })
    }

    @SuppressLint("SetTextI18n")
    private fun renderMembers(members: List<Member>) {
        if (members.isEmpty()) {
            promptManager.hide(PromptManager.PromptType.AT)
        } else {
            promptManager.show(PromptManager.PromptType.AT) {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(
                    createDividerDecoration(
                        context,
                        marginStart = context.dip(51)
                    )
                )
                val adapter = MultiTypeAdapter2<Member>(ItemDiffCallback()).apply {
                    addType(R.layout.item_command, { holder, member, _ ->
                        if (member.userId == "@all") {
                            holder.itemView.findViewById<RoundedImageView>(R.id.avatar)
                                .setImageResource(R.drawable.fc_ic_at_all)
                        } else {
                            with(holder.itemView.findViewById<RoundedImageView>(R.id.avatar)) {
                                ImageLoaders.userAvatarLoader().loadUser(context, member.userId, this, true)
                            }
                        }
                        // Bots show their id's local part after the name; other members get the
                        // name plus a trailing space.
                        holder.itemView.findViewById<TextView>(R.id.command).text =
                            "${member.displayName} ${if (member.isBot) "@" + MatrixUtilsKt.extractLocalPart(member.userId) else ""}"
                        holder.itemView.findViewById<ImageView>(R.id.ic_enter).setVisible(false)
                        // The external label is hidden for @all and for the current session's
                        // user. The session is forced non-null with !!.
                        holder.itemView.findViewById<TextView>(R.id.external).setVisible(
                            member.userId != "@all"
                                    && !ChatHelper.isSameUserId(
                                ServiceLocator.getInstance().getSessionManager().getCurrentSession()!!.myUserId,
                                member.userId
                            )
                        )
                    }, null, { holder, member, _ ->
                        val text = mEditText.text
                        // Checks whether the whole text starts with @, not the mention's own
                        // position; only then does a chosen bot enter bot mode.
                        val hadAt = text.startsWith("@") || text.startsWith("＠")
                        val atIndex = text.lastIndexOf("@", mEditText.selectionStart)
                        // Removes the typed "@query" from the nearest @ up to the cursor before
                        // the full mention is inserted. "hi @zh" becomes "hi ", and then
                        // addMention makes it "hi @Name ".
                        val placeholderIndex = max(atIndex, text.lastIndexOf("＠", mEditText.selectionStart))
                        if (mEditText.selectionStart > 0 && placeholderIndex >= 0) {
                            mEditText.text.delete(placeholderIndex, mEditText.selectionStart)
                        }
                        // Bot input mode only applies when the text started with an @ symbol.
                        if (member.isBot && hadAt) {
                            currentMember = member
                        }
                        addMention(member.displayName, member.userId)
                        promptManager.hide(PromptManager.PromptType.AT)
                    }, { true })

                    submitList(members)
                }
                this.adapter = adapter
            }
        }
    }

    private fun loadMembers(): List<Member> {
        // Direct rooms return an empty list, so no member prompt appears in them.
        val list = mutableListOf<Member>()
        if (!mRoom.state.is_direct) {
            // @all is offered unless only admins may use it and this user's power level is not
            // 100.
            if (!mRoom.state.powerLevels.only_admin_can_at_all || mRoom.state.powerLevels.getUserPowerLevel(mUserId) == 100)
                list.add(
                    Member(
                        "@all",
                        roomActivity.getString(R.string.at_all),
                        false,
                        "syr"
                    )
                )
            // Excludes the user themself. A member counts as a bot when the local part of the id
            // contains "bot", and firstLetter stores the pinyin of the name for searching.
            list.addAll(mRoom.joinedMembers
                .filter { it.userId != mUserId }
                .map { m ->
                    Member(
                        m.userId,
                        m.getName(mRoom.dataHandler),
                        MatrixUtilsKt.extractLocalPart(m.userId).contains("bot"),
                        PinyinConverter.getInstance().toPinyin(m.getName(mRoom.dataHandler))
                    )
                })
        }
        // Bots come first, then @all (which is not a bot), then everyone else ordered by
        // LetterComparator on display name.
        val comparator = compareByDescending<Member> { it.isBot }
            .thenByDescending { it.userId == "@all" }
            .thenBy(LetterComparator()) { it.displayName }
        return list.sortedWith(comparator)
    }

    private fun renderBotHints(hints: List<BotInputHint>) {
        if (hints.isEmpty()) {
            promptManager.hide(PromptManager.PromptType.BOT_OPTION)
        } else {
            promptManager.show(PromptManager.PromptType.BOT_OPTION) {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(
                    createDividerDecoration(
                        context,
                        marginStart = context.dip(51)
                    )
                )
                val adapter = MultiTypeAdapter2<BotInputHint>(ItemDiffCallback()).apply {
                    addType(R.layout.item_bot_input, { holder, item, _ ->
                        holder.itemView.findViewById<ImageView>(R.id.avatar).let {
                            // Every option row shows the selected bot's avatar, or an empty id if
                            // bot mode has ended.
                            val userId = currentMember?.userId ?: ""
                            ImageLoaders.userAvatarLoader().loadUser(it.context, userId, it, true)
                        }
                        holder.itemView.findViewById<TextView>(R.id.name).text = item.name
                        holder.itemView.findViewById<TextView>(R.id.detail).text = item.detail
                    }, null, { _, item, _ ->
                        promptManager.hide(PromptManager.PromptType.BOT_OPTION)
                        val text = mEditText.text
                        // Ensures a space separator, then appends the option at the end of the
                        // text regardless of the cursor. That change re-enters the text watchers,
                        // refreshing the hint and queueing another bot request.
                        if (!text.endsWith(" ")) {
                            mEditText.text.append(" ")
                        }
                        mEditText.text.append(item.name + " ")
                    }, { true })
                    submitList(hints)
                }
                this.adapter = adapter

            }
        }
    }

    /**
     * Shows the tip only while the trimmed text equals "@" plus the bot's name, i.e. nothing typed
     * after it. The hint is placed just past the measured text width plus 3dp by setting both the
     * start and left margins; in any other case it is hidden and cleared.
     */
    private fun updateHint() {
        hintText?.takeIf { it.isNotEmpty() }?.let {
            if (mEditText.text.toString().trim() == "@${currentMember?.displayName}") {
                inputHint.setVisible(true)
                inputHint.text = hintText
                val textWidth = mEditText.paint.measureText(mEditText.text.toString()) + roomActivity.dip(3)
                (inputHint.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    marginStart = textWidth.toInt()
                    leftMargin = textWidth.toInt()
                }
                inputHint.requestLayout()
                return
            }
        }
        inputHint.setVisible(false)
        inputHint.text = null
    }

    fun extractSignals(body: String): List<Signal> {
        return mentionedUsers.flatMap { map ->
            val name = map.key
            var index = body.indexOf("@$name", 0)
            val list = mutableListOf<Signal>()
            while (index >= 0) {
                list.add(Signal("@", JsonPrimitive(map.value), index, index + "@$name".length))
                index = body.indexOf("@$name", index + 1)
            }
            list
        }
    }

    fun clearMentions() {
        mentionedUsers.clear()
    }

    fun addMention(name: String, userId: String) {
        mentionedUsers[name] = userId
        // Inserts at the cursor. The keyboard is opened 200 ms later through a post on the decor
        // view.
        mEditText.text.insert(mEditText.selectionStart, "@$name ")
        roomActivity.window.decorView.postDelayed({
            EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
        }, 200)
    }

    /**
     * Names pair with ids by index. A name without a matching id is still inserted but not
     * recorded, and an empty name stops the loop early, skipping the keyboard open.
     */
    fun insertMentions(nameList: ArrayList<String>?, idList: ArrayList<String>) {
        if (nameList != null) {
            for (i in nameList.indices) {
                val name = nameList[i]
                if (TextUtils.isEmpty(name)) {
                    return
                }
                if (idList.size > i) {
                    mentionedUsers[name] = idList[i]
                }
                // Only the first insert into an empty box writes its own @. Later names go in
                // without one, after the trailing "@" of the previous insert: ["A", "B"] into an
                // empty box gives "@A @" and then "@A @B ". If the box already holds text, the
                // first name is also inserted without an @.
                if (TextUtils.isEmpty(mEditText.text)) {
                    mEditText.append(if (i == nameList.size - 1) "@$name " else "@$name @")
                } else {
                    if (i == nameList.size - 1) {
                        mEditText.text.insert(mEditText.selectionStart, "$name ")
                    } else {
                        mEditText.text.insert(mEditText.selectionStart, "$name @")
                    }
                }
            }
            roomActivity.window.decorView.postDelayed({
                EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
            }, 200)
        }
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            val text = mEditText.text.toString()
            val selectionEnd = mEditText.selectionEnd
            val index = maxOf(text.lastIndexOf("@", selectionEnd), text.lastIndexOf("＠", selectionEnd))
            if (index >= 0 && selectionEnd > index) {
                val name = text.substring(index + 1, selectionEnd).trim()
                if (mentionedUsers.containsKey(name)) {
                    mEditText.text.delete(index, selectionEnd)
                    mentionedUsers.remove(name)
                    return true
                }
            }
        }
        return false
    }

    data class Member(
        val userId: String,
        val displayName: String,
        val isBot: Boolean,
        val firstLetter: String
    )

    companion object {
        /**
         * Tag used for this class's error logs.
         */
        private const val TAG = "RemindHelper"
    }
}
