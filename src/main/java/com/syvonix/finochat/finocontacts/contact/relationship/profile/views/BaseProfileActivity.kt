/*
 * Base for profile screens of a contact or bot. It reads the target id and name from the launching
 * intent and offers shared actions on that user: showing a display name, loading and enlarging the
 * avatar, sending a friend invitation and deleting the contact. Deletion runs in a fixed order:
 * the options menu is inflated only after a background check, its item opens a bottom popup, the
 * popup asks for confirmation, and only then is the delete request sent, closing the screen on
 * success. The helpers look up the avatar and activity_hook views, so the layout must contain
 * them. The companion launcher picks the bot or friend screen and fills the extras that the lazy
 * fields later read.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.createContactApi
import com.syvonix.finochat.model.contact.FriendDeleting
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.event.ContactsUpdateEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.toast
import retrofit2.HttpException

@SuppressLint("CheckResult")
abstract class BaseProfileActivity : BaseActivity() {

    protected val mUserId: String by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("userId") }
    private val mPeopleName: String by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("name") ?: "" }
    val loadingDialog by lazy(LazyThreadSafetyMode.NONE) { LoadingDialog(this, "加载中") }
    /**
     * Read when the activity is constructed, and the !! throws if no session is active at that
     * point, so this screen requires a logged-in session.
     */
    private val session = ServiceLocator.getInstance().sessionManager.currentSession!!
    protected var remark: String = ""
    private val mPopupWindow: DeleteMenuPopupWindow by lazy(LazyThreadSafetyMode.NONE) {
        val isBotUser = mUserId.contains("-bot:")
        DeleteMenuPopupWindow(this, isBotUser) { id ->
            mPopupWindow.dismiss()
            if (id == R.id.delete) {
                val title = if (isBotUser) "确认删除机器人？" else "确认删除好友？"
                alert(Appcompat, title) {
                    negativeButton(R.string.cancel) { }
                    positiveButton(R.string.confirm) {
                        it.dismiss()
                        deleteFriend()
                    }
                }.show()
            }
        }
    }

    protected fun showDisplayName(txt: TextView) {
        // The greedy group keeps everything up to the last colon, so "@alice:example.org" yields
        // "alice" and "@a:b:c" yields "a:b"; an id without "@" gives null.
        val result = Regex("@(.*):.*").find(mUserId)
        val uid = result?.groupValues?.get(1)
        val user = ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getUser(mUserId)
        val dis = user?.displayname

        // Without a usable remark, take the first non-empty of display name, passed name and id local part
        val remark = RemarkManager.instance.getDisplayName(mUserId)
        val name =
            if (remark.isNotEmpty() && remark != mUserId) remark
            else listOf(dis, mPeopleName, uid).filterNotNull().first { it.isNotEmpty() }
        txt.text = name
    }

    private fun deleteFriend() {
        createContactApi()
                .deleteFriend(FriendDeleting(mUserId, null, null, 6, null))
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observableIoMain()
                .subscribe({ resp ->
                    if (resp.code() !in 200..299) {
                        val msg = when (resp.code()) {
                            429 -> "请求频次过高，请稍后再试"
                            500 -> "服务器内部异常"
                            else -> "删除好友失败：${resp.code()}"
                        }
                        toast(msg)
                    } else {
                        toast("删除好友成功")
                        // Other screens listening on RxBus learn that the contact list changed
                        // before this one closes.
                        RxBus.instance.post(ContactsUpdateEvent(true))
                        finish()
                    }
                }, { err ->
                    AppLogger.logErrorWithThrowable("BaseInfoActivity", "setFriendFunction", err)
                    // UnknownHostException, meaning no name resolution, gets the network hint;
                    // every other throwable gets the generic message.
                    val msg = if (err is UnknownHostException) {
                        "删除好友失败，请检查网络"
                    } else {
                        "删除好友失败，未知异常"
                    }
                    toast(msg)
                })
    }

    /**
     * Only logs the failure, and shows a toast only for a socket timeout; other errors stay silent
     * here, so callers show their own message.
     */
    protected fun handleNetworkError(it: Throwable) {
        AppLogger.logErrorWithThrowable("BaseInfoActivity", "networkException", it)
        if (it is SocketTimeoutException) {
            toast("服务连接超时")
        }
    }

    protected fun loadAvatar() {
        ImageLoaders.userAvatarLoader().loadDefault(this, mUserId, findViewById<ImageView>(R.id.avatar))
        // throttleFirst drops repeated taps within one second, so a double tap opens the viewer
        // once; the subscription is disposed with the lifecycle.
        RxView.clicks(findViewById<ImageView>(R.id.avatar))
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    showAvatar()
                }
    }

    private fun showAvatar() {
        // Asks for a 500 by 500 rendition by appending width and height query parameters to the
        // avatar URL.
        val url = ImageLoaders.userAvatarLoader().avatarUrl(mUserId) + "&width=500&height=500"
        val data = arrayListOf(
            MediaViewerData(
                "",
                "",
                url,
                "",
                null, null, null, null, null, mUserId, null, false, 0L
            )
        )
        MediaViewerActivity.show(this, data, 0, 1, findViewById<ImageView>(R.id.avatar), null)
    }

    protected fun sendFriendInvitation() {
        // An empty id sends nothing and leaves the invite control unchanged.
        if (mUserId.isEmpty()) return
        val token = session.credentials.accessToken
        val invitation = SendInvitation(session.myUserId, mUserId, token, mPeopleName)
        if (mUserId.contains("-bot:")) {
            // For bots, the invitation also carries the app id passed to launch as botAppId.
            invitation.appId = intent.getStringExtra("botAppId")
        }
        ApiClient.createService()
                .sendFriendInvitation(invitation)
                .throttleFirst(5, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A successful invite disables the control so it cannot be sent again; a
                    // failure re-enables it so the user can retry.
                    setInviteEnabled(false)
                    toast(R.string.have_been_invited_as_friend)
                }, {
                    setInviteEnabled(true)
                    val msg = if (it is HttpException) "添加好友失败：${it.code()}" else "添加好友失败，未知错误"
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                    AppLogger.logErrorWithThrowable("BaseInfoActivity", "sendInvitation", it)
                    // After the long toast with the HTTP code, a socket timeout adds a second
                    // toast from handleNetworkError.
                    handleNetworkError(it)
                })
    }

    /**
     * Subclasses toggle their own invite control here; it is called on the success and failure
     * paths of sendFriendInvitation.
     */
    abstract fun setInviteEnabled(enable: Boolean)

    /**
     * The delete item is added asynchronously and only when the feature option is on and the user
     * is stored as a friend; the method returns before that inflation happens.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Observable
                .just(0)
                .filter {
                    ServiceLocator.getInstance().options.contact.isDeleteFriendEnable
                }
                .flatMap {
                    Observable.fromCallable {
                        // NULL_FRIEND stands in for a missing row, because RxJava 2 does not allow
                        // fromCallable to emit null; the next filter then drops it.
                        DatabaseHolder.INSTANCE.daoSession.friendDao.load(mUserId) ?: Friend.NULL_FRIEND
                    }
                }
                .filter { it != Friend.NULL_FRIEND }
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observableIoMain()
                .subscribe {
                    menuInflater.inflate(R.menu.menu_friend_delete, menu)
                    val item = menu.findItem(R.id.delete) ?: return@subscribe
                    // A custom action view consumes its own clicks and does not trigger
                    // onOptionsItemSelected, so its clicks are forwarded there by hand, throttled
                    // to one per second.
                    item.actionView?.let { v ->
                        RxView.clicks(v)
                                .bindToLifecycle(this)
                                .throttleFirst(1, TimeUnit.SECONDS)
                                .subscribe {
                                    onOptionsItemSelected(item)
                                }
                    }
                }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete) {
            // Anchored to the activity_hook view at the bottom of the screen; a layout without
            // that id would fail here.
            mPopupWindow.showAtLocation(findViewById<LinearLayout>(R.id.activity_hook), Gravity.BOTTOM, 0, 0)
        }
        return super.onOptionsItemSelected(item)
    }

    companion object ProfileViewLauncher {

        /**
         * The state extra defaults to -1 from launch; userId and name are the extras the lazy
         * fields of this class read.
         */
        private fun startFriend(context: Context, userId: String?, name: String?, state: Long, peopleNameFirst: Boolean, roomId: String?) {
            val intent = Intent(context, FriendInfoActivityNew::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("name", name)
            intent.putExtra("PEOPLE_NAME_FIRST", peopleNameFirst)
            intent.putExtra("roomId", roomId)
            intent.putExtra("state", state)
            context.startActivity(intent)
        }

        private fun startBot(context: Context, userId: String?, name: String, appId: String?) {
            val intent = Intent(context, BotInfoActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("name", name)
            intent.putExtra("botAppId", appId)
            context.startActivity(intent)
        }

        /**
         * JvmStatic and JvmOverloads let Java callers call BaseProfileActivity.launch with any
         * prefix of the defaulted arguments.
         */
        @JvmStatic
        @JvmOverloads
        fun launch(
            context: Context,
            userId: String?,
            name: String?,
            state: Long = -1,
            peopleNameFirst: Boolean = false,
            roomId: String? = null,
            botAppId: String? = null
        ) {
            if (userId.isNullOrBlank()) {
                context.toast("此用户ID为空")
                return
            }

            // "@alice:example.org" gives "alice" and "@helper-bot:host" gives "helper-bot";
            // without "@" or ":" the substring calls keep the whole remaining string.
            val localPart = userId.substringAfter("@").substringBefore(":")
            // A null or empty name is replaced by the local part, so the profile always receives a
            // non-empty name.
            val peopleName = if (TextUtils.isEmpty(name)) localPart else name ?: ""

            // Bot accounts open the bot profile, everyone else the friend profile
            if (localPart.contains("-bot")) {
                startBot(context, userId, peopleName, botAppId)
            } else {
                startFriend(context, userId, peopleName, state, peopleNameFirst, roomId)
            }
        }
    }
}
