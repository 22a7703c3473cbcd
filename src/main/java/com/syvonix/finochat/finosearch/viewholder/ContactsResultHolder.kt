/*
 * Binds one contact search result row and handles taps on it. The matched keyword is highlighted
 * in the name and in the first tag, and the avatar is loaded. Tapping yourself opens your own
 * profile. Tapping someone else looks up a Friend record off the click path. With no record, it
 * sends a friend invitation, caches the returned room id, posts a contacts refresh, and polls
 * every 100 ms until the local store can enter the room, then opens it. A loading dialog covers
 * the invitation flow, and the invitation and polling subscriptions end when the hosting
 * BaseActivity is destroyed.
 */
package com.syvonix.finochat.finosearch.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.AccountApiFactory
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.ContactSearchResult
import com.syvonix.finochat.finosearch.model.SearchItem
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.StringCache
import com.syvonix.finochat.repository.event.ContactsUpdateEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.canEnter
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.utility.views.LoadingDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * All row behaviour is set up in bind, which casts each item to ContactSearchResult.
 */
internal class ContactsResultHolder(
        itemView: View
) : SearchResultViewHolder(itemView) {

    private val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val usernameView: TextView = itemView.findViewById(R.id.tv_title)
    private val tagsView: TextView = itemView.findViewById(R.id.tv_description)

    /**
     * Built on first show and then reused for later taps on this row; NONE skips locking, so it
     * must only be touched from one thread.
     */
    private val loadingDialog: LoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(itemView.context, "加载中")
    }

    /**
     * Preconditions: context must be a BaseActivity (otherwise the cast throws) and a current
     * session must exist (otherwise the !! throws); onEntered gets the room id once that room can
     * be entered.
     */
    @SuppressLint("CheckResult")
    @Suppress("LocalVariableName")
    private fun sendInvitationAndEnter3(
            context: Context,
            userId: String,
            title: String,
            onEntered: (String) -> Unit
    ) {
        // Each subscriber callback below ends by dismissing the dialog again.
        setLoading(true)

        // Declared outside the lambdas so the polling subscriber can dispose its own subscription
        // after the first matching tick.
        var disposable: Disposable? = null

        AccountApiFactory.getAccountApi()
                .sendFriendInvitation(
                        SendInvitation(
                                ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,
                                userId,
                                ServiceLocator.getInstance().sessionManager.currentSession!!.credentials.accessToken,
                                title
                        )
                )
                .bindUntilEvent(context as BaseActivity, ActivityEvent.DESTROY)
                .throttleFirst(5, TimeUnit.SECONDS)
                .observableIoMain()
                .subscribe(
                        { roomId ->
                            AppLogger.logger.logInfo("ContactsResultHolder", "sendInvitationAndEnter() - RoomId from server: ${roomId.roomId}")

                            // The room id from the server is stored under the contact's user id
                            // before polling starts.
                            StringCache.accessor.put(userId, roomId.roomId)

                            // 刷新联系人界面
                            RxBus.instance.post(ContactsUpdateEvent(true))

                            // 轮询判断本地房间是否已可进入
                            disposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                                    .filter {
                                        // The safe-call chain yields null when there is no
                                        // session, data handler or store, or the room is not
                                        // stored yet; canEnter takes that nullable room.
                                        val room = ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(roomId.roomId)
                                        room.canEnter()
                                    }
                                    .bindUntilEvent(context, ActivityEvent.DESTROY)
                                    .observableIoMain()
                                    .subscribe(
                                            {
                                                // Without this the interval keeps ticking and
                                                // onEntered would open the room again every 100 ms;
                                                // for example, a room ready at about 300 ms is
                                                // opened once, on the first tick that passes the
                                                // filter.
                                                disposable?.dispose()
                                                setLoading(false)
                                                onEntered(roomId.roomId)
                                            },
                                            {
                                                // Polling error: stop the interval and drop the
                                                // dialog without opening any room.
                                                disposable?.dispose()
                                                AppLogger.logger.logError("ContactsResultHolder", it.localizedMessage ?: "")
                                                setLoading(false)
                                            }
                                    )

                        },
                        {
                            // The invitation request failed, so polling never starts and only a
                            // toast is shown.
                            Toast.makeText(context, R.string.invited_friend_failed, Toast.LENGTH_LONG)
                                    .show()
                            setLoading(false)
                        }
                )

    }

    /**
     * Routes to the room screen with a null callId; FLAG_ACTIVITY_CLEAR_TOP finishes any
     * activities above an existing room screen instead of stacking another.
     */
    private fun openRoom(roomId: String) {
        ARouter.getInstance()
                .build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withString("callId", null)
                // 清理roomActivity之上的所有activity
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(itemView.context)
    }

    private fun setLoading(loading: Boolean) {
        if (loading) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

    /**
     * Stateless helper, so bind can call it directly as highlight.
     */
    companion object KeywordHighlighter {
        // 在 prefix + str 中高亮所有匹配的关键字（忽略大小写）
        fun highlight(str: String, keyText: String, span: ForegroundColorSpan, prefix: String): CharSequence {
            var sourceString = "$prefix$str"
            // Search starts at the last character of the prefix: "标签: " has length 4, so it starts
            // at 3. An empty prefix gives -1, which indexOf treats as 0.
            var index = sourceString.indexOf(keyText, prefix.length - 1, true)

            if (index > -1) {
                val spannable: Spannable = SpannableStringBuilder(sourceString)
                while (index > -1) {
                    spannable.setSpan(
                            CharacterStyle.wrap(span),
                            index,
                            index + keyText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Searching again from index + 1 lets overlapping matches be found, e.g. "aa"
                    // in "aaa" matches at 0 and 1. Each match gets its own wrapper of the span,
                    // since Android keeps one range per span instance.
                    index = sourceString.indexOf(keyText, index + 1, true)
                }
                // The returned builder keeps the spans, so the TextView shows the coloured
                // matches.
                return spannable
            } else {
                // No match: a plain String of prefix plus text, with no spans.
                return sourceString
            }
        }
    }

    /**
     * Throws ClassCastException if the adapter passes any item that is not a ContactSearchResult.
     */
    override fun bind(searchResult: SearchItem, position: Int) {

        val result = searchResult as ContactSearchResult

        val title = result.title
        val matchedStr = result.matchedStr
        highlightText(title, matchedStr, usernameView)

        // 头像
        ImageLoaders.userAvatarLoader().loadDefault(itemView.context, result.userId, avatarView)

        // 标签
        val builder = StringBuilder()
        // An empty tags list is treated like a null first tag.
        // Only the first tag is highlighted; the rest are appended plain, separated by "、".
        result.extraTags?.let { tags ->
            val firstTag = tags.firstOrNull()

            // The tags view is cleared here so a recycled row does not keep the previous contact's
            // tags.
            if (firstTag == null) {
                tagsView.text = ""
            } else {
                tagsView.text = highlight(firstTag, matchedStr, highlightSpan, "标签: ")

                val size = tags.size
                // Example: tags ["a","b","c"] show as "标签: a、b、c", and only matches inside "标签: a"
                // are highlighted.
                if (size > 1) {
                    for (i in 1 until size) {
                        builder.append("、${tags[i]}")
                    }
                    tagsView.append(builder)
                }
            }
        } ?: run { tagsView.text = "" }

        // 启动个人信息或单聊界面
        itemView.setOnClickListener {
            // 选中自己
            if (result.userId == ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId) {
                // The current user gets the friend info screen from the IFriendInfoManager service
                // instead of a chat.
                ARouter.getInstance()
                        .navigation(IFriendInfoManager::class.java)
                        .toActivity(itemView.context, result.userId, result.title)
            } else {
                // 选中他人
                Observable
                        .fromCallable {
                            // Finds the Friend whose ToFcid equals the tapped user id.
                            val friend: Friend? = DatabaseHolder.INSTANCE.daoSession.friendDao.queryBuilder()
                                    .where(FriendDao.Properties.ToFcid.eq(result.userId))
                                    .unique()
                            // RxJava 2 cannot emit null from fromCallable, so a missing friend
                            // maps to the NULL_FRIEND sentinel that the subscriber compares
                            // against.
                            friend ?: Friend.NULL_FRIEND
                        }
                        .observableIoMain()
                        .subscribe { friend: Friend ->
                            // 无单聊房间，发起邀请并等待加入房间
                            if (friend == Friend.NULL_FRIEND) {
                                // With no friend record, the invitation flow runs first and the
                                // room opens only after the polling confirms it can be entered.
                                sendInvitationAndEnter3(itemView.context, result.userId, result.title) { roomId: String ->
                                    openRoom(roomId)
                                }
                            } else {
                                // 有单聊房间，直接进入房间
                                openRoom(friend.roomId)
                            }
                        }
            }
        }
    }

}
