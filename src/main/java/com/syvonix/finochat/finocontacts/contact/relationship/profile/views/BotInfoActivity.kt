/*
 * Shows a bot's profile screen. It reads the local friend row to decide whether the action button
 * opens the existing room or sends a friend invitation, and it fetches the bot's description from
 * the contact API. A live-event listener on the current session watches for mUserId joining a
 * direct room. When that happens, it waits, rereads the friend row, switches the button and polls
 * until the room is known as direct before navigating there. The friend lookups fill roomId, which
 * navigation and polling then read; the listener is added in onCreate and removed in onDestroy.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.createContactApi
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.matrix.isDirectRoom
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.observableIoMain
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.JsonUtils
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class BotInfoActivity : BaseProfileActivity() {

    /**
     * Kept so the polling subscriber can dispose its own interval, which never completes by itself
     * once the first matching tick arrives.
     */
    private var pollDisposable: Disposable? = null

    /**
     * Set from whichever row the friend lookup returns, including Friend.NULL_FRIEND's roomId when
     * no row exists.
     */
    private var roomId: String? = null

    private var eventListener: MXEventListener? = null

    override fun setInviteEnabled(enable: Boolean) {
        findViewById<Button>(R.id.add_as_friend).isEnabled = enable
    }

    /**
     * A friend gets a button that opens roomId with FLAG_ACTIVITY_CLEAR_TOP and then closes this
     * screen; anyone else gets a button that sends an invitation. throttleFirst ignores further
     * taps for 2 s or 3 s after the first one.
     */
    private fun updateActionButton(isFriend: Boolean) {
        if (isFriend) {
            findViewById<Button>(R.id.add_as_friend).text = "开始对话"
            RxView.clicks(findViewById<Button>(R.id.add_as_friend))
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe {
                        ARouter.getInstance().build("/finoroom/roomActivity")
                                .withString("roomId", roomId)
                                .withString("callId", null)
                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation(this@BotInfoActivity)
                        this@BotInfoActivity.finish()
                    }
        } else {
            RxView.clicks(findViewById<Button>(R.id.add_as_friend))
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .subscribe {
                        sendFriendInvitation()
                    }
        }
    }

    /**
     * The layout must be set before any findViewById call below; loadFriendState and
     * loadBotDescription finish asynchronously, after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_bot_info)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        loadFriendState()
        showDisplayName(findViewById(R.id.friend_name))
        loadAvatar()
        loadBotDescription()
        registerEventListener()
    }

    companion object

    private fun registerEventListener() {
        this.eventListener = object : MXEventListener() {
            override fun onLiveEvent(event: Event, roomState: RoomState?) {

                // A missing content or membership becomes an empty string, so the join check below
                // is simply false instead of throwing.
                val membership = JsonUtils.toEventContent(event.contentAsJsonObject)?.membership
                        ?: ""

                // the bot joins a direct room
                if ("join" == membership
                        && TextUtils.equals(event.stateKey, mUserId)
                        && (roomState?.is_direct ?: false)
                        && event.sender == mUserId) {

                    loadingDialog.show()

                    // The friend row is read only after a 4 s delay, so the server has time to
                    // create it once the bot has joined; if the row is still missing, the filter
                    // leaves the stream empty, and the completion handler dismisses the loading
                    // dialog.
                    Observable.just(0).delay(4, TimeUnit.SECONDS)
                            .bindUntilEvent(this@BotInfoActivity, ActivityEvent.DESTROY)
                            .observableIoMain()
                            .subscribe {
                                // Resets the button to invitation mode first, so it still sends an
                                // invite if the row turns out to be missing.
                                updateActionButton(false)

                                val friend = Observable.fromCallable(Callable<Friend> {
                                    DatabaseHolder.INSTANCE.daoSession.friendDao.load(mUserId)
                                            ?: Friend.NULL_FRIEND
                                })
                                        .filter { it != Friend.NULL_FRIEND }
                                        .compose(bindToLifecycle())

                                // Lets the completion handler tell an empty stream from one that
                                // delivered a friend; on success the dialog is left for
                                // tryToEnterRoom to dismiss.
                                var found = false
                                friend.observableIoMain().subscribe({
                                    found = true
                                    roomId = it.roomId
                                    updateActionButton(true)
                                    tryToEnterRoom()
                                }, {
                                    loadingDialog.dismiss()
                                    handleNetworkError(it)
                                }, {
                                    if (!found) loadingDialog.dismiss()
                                })
                            }
                }
            }
        }
        // Without a current session the listener is never attached, and the matching removal in
        // onDestroy then does nothing.
        ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.addListener(eventListener)

    }


    /**
     * The interval emits every 100 ms and the filter passes a tick only once the store reports
     * roomId as a direct room. For example, if the room becomes direct at about 350 ms, the tick
     * at about 400 ms is the first to pass.
     */
    private fun tryToEnterRoom() {
        pollDisposable =
                Observable.interval(100, TimeUnit.MILLISECONDS)
                        // wait until the room is known as a direct room
                        .filter {
                            ServiceLocator.getInstance().sessionManager.currentSession
                                    ?.dataHandler?.store?.getRoom(roomId).isDirectRoom()
                        }
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .observableIoMain()
                        .subscribe({
                            loadingDialog.dismiss()
                            // Stops the interval here, because otherwise every later tick would
                            // repeat the navigation.
                            pollDisposable?.dispose()
                            finish()
                            ARouter.getInstance().build("/finoroom/roomActivity")
                                    .withString("roomId", roomId)
                                    .withString("callId", null)
                                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .navigation(this@BotInfoActivity)
                        }, {
                            loadingDialog.dismiss()
                            pollDisposable?.dispose()
                            // Cleared after an error so that a later dispose call does nothing on
                            // the stale reference.
                            pollDisposable = null
                            AppLogger.logger.logInfoFormatted("BotInfoActivity", "tryToEnterRoom", it.localizedMessage)
                        })
    }

    private fun loadBotDescription() {
        // Bound to the activity lifecycle; a failed request is only logged and leaves the
        // description view unchanged.
        createContactApi().getBot(mUserId)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    val view = findViewById<TextView>(R.id.descriptionView)
                    view.text = it.description
                }, BotDescriptionErrorHandler)
    }

    /**
     * The lookup runs on the io scheduler. A missing row is mapped to Friend.NULL_FRIEND because
     * RxJava 2 cannot emit null from fromCallable, and it is then treated as "not a friend".
     */
    private fun loadFriendState() {
        val friend = Observable.fromCallable(Callable<Friend> {
            DatabaseHolder.INSTANCE.daoSession.friendDao.load(mUserId) ?: Friend.NULL_FRIEND
        })
                .compose(bindToLifecycle())

        friend.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    roomId = it.roomId
                    updateActionButton(it != Friend.NULL_FRIEND)
                }, InviteErrorHandler)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same listener instance that registerEventListener added.
        ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.removeListener(eventListener)
    }

    /**
     * Logs a failed description request; the object keeps no state, so one instance serves every
     * subscription.
     */
    private object BotDescriptionErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            AppLogger.logErrorWithThrowable("BotInfoActivity", "getBotDescription", error)
        }
    }

    /**
     * Despite its name, it is passed as the error handler of the friend-state lookup in
     * loadFriendState, and it only logs.
     */
    private object InviteErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            AppLogger.logErrorWithThrowable("BotInfoActivity", "inviteButton", error)
        }
    }
}
