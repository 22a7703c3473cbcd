/*
 * Routes links that are tapped or scanned in the app to the matching screen. handleUrl splits
 * input into two kinds: app-scheme links, resolved in-process through ARouter paths or the chat
 * and applet managers, and other links. The other links are checked against the API host's /r/ and
 * /g/ prefixes before falling back to a web view. Friend and group QR links are resolved by a
 * network lookup, whose nested success and error consumers open the result or show an alert. The
 * optional interceptCallback runs only on the non-app-scheme paths, after the link is acted on or
 * when the user confirms an error alert.
 */
package com.syvonix.finochat.link

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.model.qrcode.QRCodeChannelResp
import com.syvonix.finochat.model.qrcode.QRCodeResp
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.matrix.isDirectRoomById
import com.syvonix.finochat.repository.matrix.MatrixUtilsKt.isValidUserId
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppUtils
import com.syvonix.finochat.util.UrlParser
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finochat.api.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert

object DeepLinkRouter {

    /**
     * Each pattern captures everything after its prefix, query string included, so callers cut the
     * id at the first '?'.
     */
    private val WORK_TASK_PATTERN = "work/task/(.*)".toRegex()
    private val WORK_NOTICE_PATTERN = "work/notice/(.*)".toRegex()
    private val CHAT_ROOM_PATTERN = "chat/room/(.*)".toRegex()
    private val APPLET_PATTERN = "applet/appid/(.*)".toRegex()
    /**
     * Read from resources on every access, so it depends on sessionManager's appContext being
     * available whenever a link is checked.
     */
    private val appScheme: String
        get() {
            val sessionManager = ServiceLocator.getInstance().sessionManager
            val scheme = sessionManager.appContext.getString(R.string.app_scheme)
            return scheme
        }

    /**
     * True when url begins with the configured scheme or one of the two fixed schemes; handleUrl
     * uses this to choose in-app routing over the http handling.
     */
    fun isAppScheme(url: String): Boolean {
        return url.startsWith(appScheme) || url.startsWith("fino://") || url.startsWith("finchat://")
    }

    /**
     * Acts only on http and https URLs and ignores any other scheme without notice. Room and group
     * links on the API host go to the QR flows instead of a web page, and name becomes the web
     * view title.
     */
    fun openHttpUrl(context: Context, url: String, from: String? = null, requestCode: Int = 0, name: String? = null) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (isRoomUrl(url)) {
                handleFriendQrCode(context, url, null)
            } else if (isGroupUrl(url)) {
                openEncryptedRoomLink(context, url, null)
            } else {
                WebViewActivity.launcher.start(context, url, title = name)
            }
        }
    }

    /**
     * Returns false for links outside the app schemes, even though they are still opened. Returns
     * true once an app-scheme link has been dispatched. interceptCallback is used only on the
     * non-app-scheme path.
     */
    fun handleUrl(
        context: Context,
        url: String,
        interceptCallback: (() -> Unit)? = null
    ): Boolean {
        if (!isAppScheme(url)) {
            if (isRoomUrl(url)) {
                handleFriendQrCode(context, url, interceptCallback)
            } else if (isGroupUrl(url)) {
                openEncryptedRoomLink(context, url, interceptCallback)
            } else {
                // 外链，用浏览器打开
                openInWebView(context, url, interceptCallback)
            }
            return false
        }

        // uri is used only for the chat history path check; the other cases match on rawUrl, the
        // text after the first '://', so the scheme itself does not matter.
        val uri = Uri.parse(url)
        val rawUrl = url.substringAfter("://")
        val postcard = when {
            uri.path == "/swan/native/chathistory" -> {
                val orderId = uri.getQueryParameter("orderId")
                val timestamp = uri.getQueryParameter("timestamp")
                val staffId = uri.getQueryParameter("staffId")
                ARouter.getInstance().build("/finocustomerservice/chatHistoryActivity")
                    .withString("orderId", orderId)
                    .withString("timestamp", timestamp)
                    .withString("staffId", staffId)
            }
            rawUrl == "work/todoList" -> {
                ARouter.getInstance().build("/finowork/todoListActivity")
            }
            rawUrl == "swan/native/poster" -> {
                ARouter.getInstance().build("/finowork/posterActivity")
            }
            // The pattern may stand anywhere in rawUrl, so a prefixed link is matched as well.
            CHAT_ROOM_PATTERN.containsMatchIn(rawUrl) -> {
                val roomId = CHAT_ROOM_PATTERN.find(rawUrl)?.groupValues?.get(1)?.substringBefore("?")
                FinoChatClient.getInstance().chatUIManager().startRoomChat(context, roomId)
                return true
            }
            APPLET_PATTERN.containsMatchIn(rawUrl) -> {
                val appIdWithParam = APPLET_PATTERN.find(rawUrl)?.groupValues?.get(1)
                val appId = appIdWithParam?.substringBefore("?")
                // Parameters are parsed from the whole url rather than from the captured group,
                // then passed to the applet along with the bare appId.
                val params: Map<String, String?> = UrlParser.parseUrlParams(url)
                val client = FinoChatClient.getInstance()
                client.appletManager.startApp(context, appId, params)
                return true
            }
            WORK_TASK_PATTERN.containsMatchIn(rawUrl) -> {
                val taskIdWithParam = WORK_TASK_PATTERN.find(rawUrl)?.groupValues?.get(1)
                val taskId = taskIdWithParam?.substringBefore("?")
                ARouter
                    .getInstance()
                    .build("/finowork/taskDetailActivity")
                    .withString("taskId", taskId)
            }
            WORK_NOTICE_PATTERN.containsMatchIn(rawUrl) -> {
                val noticeIdWithParam = WORK_NOTICE_PATTERN.find(rawUrl)?.groupValues?.get(1)
                val noticeId = noticeIdWithParam?.substringBefore("?")
                ARouter
                        .getInstance()
                        .build("/finowork/noticeDetailActivity")
                        .withString("noticeId", noticeId)
            }
            else -> {
                // Unrecognized app link
                AppUtils.restartApp(context)
                // Any app-scheme link not matched above restarts the app instead of being reported
                // as unhandled, so the method still returns true.
                return true
            }
        }

        // Reached only by the cases that built a postcard: chat history, to-do list, poster, task
        // and notice.
        postcard.navigation(context)
        return true
    }

    /**
     * Runs interceptCallback right after starting the web view, without waiting for that screen to
     * close.
     */
    private fun openInWebView(context: Context, url: String, interceptCallback: (() -> Unit)? = null) {
        WebViewActivity.launcher.start(context, url)
        interceptCallback?.invoke()
    }

    /**
     * Matches links under apiURLTrimmed followed by /g/, the group link form handled by
     * openEncryptedRoomLink.
     */
    private fun isGroupUrl(url: String): Boolean {
        return url.startsWith("${ServiceLocator.getInstance().options.apiURLTrimmed}/g/")
    }

    @SuppressLint("CheckResult")
    private fun openEncryptedRoomLink(context: Context, url: String, interceptCallback: (() -> Unit)? = null) {
        val invalidChannel = InvalidChannelAction(context, interceptCallback)
        // Strips the API host and reparses the rest under a dummy https host so its path can be
        // split into segments. For example, <api>/g/u1/c9 gives [g, u1, c9], read as inviter u1
        // and channel c9, while <api>/g/c9 gives [g, c9] and no inviter.
        val id = url.substringAfter("${ServiceLocator.getInstance().options.apiURLTrimmed}/")
        val uri = Uri.parse("https://a/$id")
        // A bare <api>/g/ leaves a single segment, so no channel id can be read and the
        // invalid-channel alert is shown.
        if (uri.pathSegments.size < 2) {
            invalidChannel()
            return
        }

        var userChannelId: String? = null
        val channelId = if (uri.pathSegments.size > 2) {
            userChannelId = uri.pathSegments[1]
            // A three-segment link whose middle segment fails isValidUserId is rejected before any
            // request is made.
            if (!isValidUserId(userChannelId)) {
                invalidChannel()
                return
            }
            uri.pathSegments[2]
        } else {
            uri.pathSegments[1]
        }
        // On success, QrChannelCallback opens the room with the inviter id. Any error shows the
        // same invalid-channel alert as a malformed link.
        ApiClient.createService().getQrChannelInfo(channelId)
                .let { RxExtensionsKt.asyncIO(it) }
                .subscribe(QrChannelCallback(context, userChannelId, interceptCallback), ChannelErrorCallback(invalidChannel))
    }

    private fun isRoomUrl(url: String): Boolean {
        return url.startsWith("${ServiceLocator.getInstance().options.apiURLTrimmed}/r/")
    }

    @SuppressLint("CheckResult")
    private fun handleFriendQrCode(context: Context, url: String, interceptCallback: (() -> Unit)? = null) {
        // When adding friends by QR scan is turned off, the link is dropped with no alert and
        // interceptCallback is not called.
        if (!ServiceLocator.getInstance().options.mine.scanQrCodeAddFriend) {
            return
        }

        val id = url.substringAfter("${ServiceLocator.getInstance().options.apiURLTrimmed}/")
        val uri = Uri.parse("https://a/$id")
        // Index 1 is the segment after "r/"; isRoomUrl only checks the prefix, so a bare
        // ".../r/" leaves a single segment and the link is dropped.
        val fcidEncrypted = uri.pathSegments.getOrNull(1) ?: return
        // The lookup runs on the IO scheduler and its result is handled on the main thread, where
        // the callbacks start activities or show an alert.
        ApiClient.createService().getQrCodeInfo(fcidEncrypted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QrFriendCallback(context, interceptCallback), UserNotFoundHandler(context, interceptCallback))
    }

    /**
     * Opens the friend info screen for the fcid returned by the lookup, through the
     * IFriendInfoManager service that ARouter resolves, then runs interceptCallback.
     */
    private class QrFriendCallback(
            private val context: Context,
            private val interceptCallback: (() -> Unit)? = null
    ) : Consumer<QRCodeResp> {
        override fun accept(t: QRCodeResp) {
            val contact = t
            ARouter
                .getInstance()
                .navigation(IFriendInfoManager::class.java)
                .toActivity(context, contact.fcid, null)
            interceptCallback?.invoke()
        }
    }

    /**
     * Treats any lookup error as user not found. If context is a destroyed or finishing Activity,
     * the alert is skipped and interceptCallback never runs. Otherwise interceptCallback runs only
     * when the user confirms.
     */
    private class UserNotFoundHandler(
            private val context: Context,
            private val interceptCallback: (() -> Unit)? = null
    ) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            if (context is Activity) {
                if (context.isDestroyed || context.isFinishing) {
                    return
                }
            }
            context.alert("无法找到该用户，请检查你扫描的二维码是否有效") {
                title = "该用户不存在"
                positiveButton(context.getString(R.string.fc_confirm)) { interceptCallback?.invoke() }
                show()
            }
        }
    }

    /**
     * Callable as a function, so it serves both as the direct rejection for malformed group links
     * and, wrapped by ChannelErrorCallback, as the request error path. It follows the same
     * Activity check and confirm-then-callback rule as UserNotFoundHandler.
     */
    private class InvalidChannelAction(
            private val context: Context, private val interceptCallback: (() -> Unit)? = null
    ) : () -> Unit {
        override fun invoke() {
            if (context is Activity) {
                if (context.isDestroyed || context.isFinishing) {
                    return
                }
            }
            context.alert(R.string.fc_invalid_channel, R.string.fc_channel_not_found) {
                positiveButton(context.getString(R.string.fc_confirm)) { interceptCallback?.invoke() }
                show()
            }
        }
    }

    /**
     * inviteUserId is the middle path segment of a three-segment group link, or null for the
     * two-segment form.
     */
    private class QrChannelCallback(
            private val context: Context,
            private val inviteUserId: String?,
            private val interceptCallback: (() -> Unit)? = null
    ) : Consumer<QRCodeChannelResp> {
        override fun accept(resp: QRCodeChannelResp) {
            val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()
            // A direct room opens in the room screen with FLAG_ACTIVITY_CLEAR_TOP and the caller's
            // context. Any other room goes to the channel introduction screen with the inviter and
            // isQrCode set, navigated without a context.
            if (session.isDirectRoomById(resp.roomId)) {
                ARouter.getInstance()
                    .build("/finoroom/roomActivity")
                    .withString("roomId", resp.roomId)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(context)
            } else {
                ARouter.getInstance()
                    .build("/finoroom/channelIntroductionActivity")
                    .withString("roomId", resp.roomId)
                    .withString("inviteUserId", inviteUserId)
                    .withBoolean("isQrCode", true)
                    .navigation()
            }
            interceptCallback?.invoke()
        }
    }

    /**
     * Discards the error itself, so every failure of the channel lookup looks the same to the
     * user.
     */
    private class ChannelErrorCallback(private val invalidChannel: InvalidChannelAction) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            invalidChannel()
        }
    }
}
