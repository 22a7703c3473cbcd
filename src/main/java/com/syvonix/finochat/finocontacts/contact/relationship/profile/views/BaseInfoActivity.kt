/*
 * Abstract base for a contact profile screen: it reads the contact's name and user id from the
 * launching intent, shows the contact's name and avatar, sends friend invitations and offers a
 * menu to forward a business card or delete the friend. Subclasses implement setInviteEnabled, and
 * their layouts must contain views with the ids avatar and send_message. Each request runs as an
 * Rx chain tied to the activity lifecycle, works on a background thread and delivers its result on
 * the main thread. The delete item appears only after a check of a config flag and the local
 * friend table; deleting is confirmed in a dialog, and on success a contacts-update event is
 * posted before the screen closes.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.createContactApi
import com.syvonix.finochat.model.contact.FriendDeleting
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.event.ContactsUpdateEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochat.widget.SheetCallbacks
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.view.RxView
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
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
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.rest.model.message.BusinessCardInfo
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage
import retrofit2.HttpException

@SuppressLint("CheckResult")
abstract class BaseInfoActivity : BaseActivity() {

    /**
     * Read on first access from the intent; a missing extra becomes an empty string. NONE mode
     * adds no locking, so first access is expected on one thread.
     */
    private val peopleNameLazy = lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("name") ?: ""
    }

    private val userIdLazy = lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("userId")
    }

    /**
     * Built only when setLoading first needs it.
     */
    private val loadingDialogLazy = lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this, "加载中")
    }

    private val loadingDialog: LoadingDialog
        get() = loadingDialogLazy.value

    protected val mPeopleName: String
        get() = peopleNameLazy.value

    protected val mUserId: String
        get() = userIdLazy.value

    /**
     * Subclasses fill this in; when non-empty, the options sheet adds the forward-card entry and
     * the text is passed along with the card.
     */
    protected var remark = ""

    /**
     * Read when the activity is constructed; the !! throws if no session is active at that moment.
     */
    protected val session: MXSession = ServiceLocator.getInstance().sessionManager.currentSession!!

    companion object

    private fun onAvatarClick() {
        var avatarUrl = ImageLoaders.userAvatarLoader().avatarUrl(mUserId)
        // The size parameters are joined with "&", so they are added to the query string the
        // loader's URL already has.
        avatarUrl += "&width=500&height=500"
        val mediaViewerData = MediaViewerData("", "", avatarUrl, "", null, null, null, null, null, null, mUserId, false, 0L)
        val data = mutableListOf<MediaViewerData>()
        data.add(mediaViewerData)
        // The list has one item, so the start index is 0 and the count is 1; the avatar view is
        // passed in as well.
        MediaViewerActivity.launch(this, data, 0, 1, findViewById<ImageView>(R.id.avatar), null)
    }

    private fun onDeleteClick() {
        createContactApi().deleteFriend(FriendDeleting(mUserId, null, null, 6, null))
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observableIoMain()
                .subscribe({ response ->
                    if (response.code() !in 200..299) {

                        when {
                            response.code() == 429 -> toast("请求频次过高，请稍后再试")
                            response.code() == 500 -> toast("服务器内部异常")
                            else -> toast("删除好友失败：${response.code()}")
                        }
                        return@subscribe
                    }

                    toast("删除好友成功")
                    // Tells contact-list subscribers to refresh before this profile closes.
                    RxBus.instance.post(ContactsUpdateEvent(true))
                    finish()
                }, {
                    AppLogger.logErrorWithThrowable("BaseInfoActivity", "setFriendFunction", it)
                    // This handles thrown errors, not HTTP statuses. An unknown host gets a
                    // network hint; everything else gets a generic message.
                    toast(when (it) {
                        is UnknownHostException -> "删除好友失败，请检查网络"
                        else -> "删除好友失败，未知异常"
                    })
                })
    }

    // Prefers the remark, then the display name, the passed name and the account part of the user id.
    protected fun showDisplayName(textView: TextView) {
        // For "@alice:example.org" the group is "alice"; an id that does not match gives null.
        val regex = "@(.*):.*".toRegex()
        val matchedBaseAccount = regex.find(mUserId)?.groupValues?.get(1)
        val matchedDisplayName = ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getUser(mUserId)?.displayname
        val remark = RemarkManager.instance.getDisplayName(mUserId)
        // A remark equal to the raw user id is treated as having no remark.
        if (remark.isNotEmpty() && remark != mUserId) {
            textView.text = remark
        } else {
            // Uses the first non-empty value. For example, with no display name and an empty
            // passed name, "@alice:x" shows "alice".
            textView.text = listOf(matchedDisplayName, mPeopleName, matchedBaseAccount).first { !it.isNullOrEmpty() }
        }
    }

    protected fun handleNetworkError(it: Throwable) {
        // Every error is logged, but only a timeout shows a toast.
        AppLogger.logErrorWithThrowable("BaseInfoActivity", "networkException", it)
        if (it is SocketTimeoutException) {
            toast("服务连接超时")
        }
    }

    abstract fun setInviteEnabled(enabled: Boolean)

    protected fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            // The send button is disabled while the dialog is showing, which blocks repeated taps.
            findViewById<TextView>(R.id.send_message).isEnabled = false
            loadingDialog.show()
        } else {
            findViewById<TextView>(R.id.send_message).isEnabled = true
            loadingDialog.dismiss()
        }
    }

    protected fun loadAvatar() {
        ImageLoaders.userAvatarLoader().loadDefault(this, mUserId, findViewById<ImageView>(R.id.avatar))
        // throttleFirst drops further taps within one second of an accepted tap.
        RxView.clicks(findViewById<ImageView>(R.id.avatar)).compose(bindToLifecycle()).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            onAvatarClick()
        }
    }

    protected fun sendFriendInvitation() {
        val applyUserId = mUserId
        // With an empty id, no request is sent.
        if (applyUserId.isEmpty()) return
        val token = session.credentials.accessToken
        val sendInvitation = SendInvitation(session.myUserId, applyUserId, token, mPeopleName)
        ApiClient.createService().sendFriendInvitation(sendInvitation)
                .throttleFirst(5, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success disables the invite control and failure re-enables it.
                    setInviteEnabled(false)
                    toast(R.string.have_been_invited_as_friend)
                }, {
                    setInviteEnabled(true)

                    // For an HttpException the message includes its status code.
                    val content = if (it is HttpException) {
                        "添加好友失败：${it.code()}"
                    } else {
                        "添加好友失败，未知错误"
                    }
                    Toast.makeText(this, content, Toast.LENGTH_LONG).show()

                    AppLogger.logErrorWithThrowable("BaseInfoActivity", "sendInvitation", it)

                    // This logs the error a second time, and on a timeout a second toast follows
                    // the long one.
                    handleNetworkError(it)
                })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // just(0) only triggers the chain. The flag check and the database lookup come before any
        // menu is built.
        val loadFriendObservable = Observable.just(0)
                .filter { ServiceLocator.getInstance().options.contact.isDeleteFriendEnable }
                .flatMap {
                    // A missing row maps to the NULL_FRIEND sentinel because an Rx callable cannot
                    // return null; the next filter drops it, so the menu is never inflated.
                    Observable.fromCallable { DatabaseHolder.INSTANCE.daoSession.friendDao.load(mUserId) ?: Friend.NULL_FRIEND }
                }
                .filter { it != Friend.NULL_FRIEND }
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observableIoMain()

        loadFriendObservable.subscribe {
            // This runs after onCreateOptionsMenu has already returned, inflating into the same
            // menu object once the lookup emits.
            menuInflater.inflate(R.menu.menu_friend_delete, menu)
            val deleteItem = menu.findItem(R.id.delete) ?: return@subscribe
            // A custom action view takes the click itself, so its clicks are sent by hand to
            // onOptionsItemSelected, throttled to one per second.
            deleteItem.actionView?.let { RxView.clicks(it) }
                    ?.bindToLifecycle(this)
                    ?.throttleFirst(1, TimeUnit.SECONDS)
                    ?.subscribe {
                        onOptionsItemSelected(deleteItem)
                    }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete) {
            // Sheet item ids: 2 forwards a card, 1 deletes and 0 cancels. No branch handles 0, so
            // cancel only closes the sheet.
            val builder = BottomSheet.Builder(this)
            if (remark.isNotEmpty()) {
                builder.addMenuItem(BottomSheetMenuItem(this, 2, "转发名片", null))
            }
            builder.addMenuItem(BottomSheetMenuItem(this, 1, "删除好友", null))
                    .addMenuItem(BottomSheetMenuItem(this, 0, "取消", null))
                    .setListener(SheetCallbacks(null, { _, menuItem, _ ->
                        when {
                            menuItem.itemId == 1 -> {
                                alert(Appcompat, "确认删除好友？") {
                                    negativeButton(R.string.cancel) { }
                                    positiveButton(R.string.confirm) { di ->
                                        di.dismiss()
                                        onDeleteClick()
                                    }
                                }.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"))
                            }
                            menuItem.itemId == 2 -> {
                                // The card carries only the user id and the passed name; it is
                                // serialized to JSON for the forward content.
                                val businessCardMessage = BusinessCardMessage()
                                val businessCardInfo = BusinessCardInfo()
                                businessCardInfo.user_id = mUserId
                                businessCardInfo.user_name = mPeopleName
                                businessCardMessage.info = businessCardInfo

                                val forwardContent = ForwardContent(ChatHelper.toJson(businessCardMessage), remark)
                                // The forward service is looked up through ARouter at click time.
                                ARouter.getInstance().navigation(IForwardManager::class.java).forward(this@BaseInfoActivity, forwardContent)
                            }
                        }
                    }))
                    .show()
        }
        // The sheet opens on its own, so the super result is returned unchanged.
        return super.onOptionsItemSelected(item)
    }
}
