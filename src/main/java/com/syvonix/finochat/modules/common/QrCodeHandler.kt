/*
 * Classifies the text decoded from a scanned QR code and sends it to the matching screen or
 * handler. handleScanResult tests the text in a fixed order: room URLs on the configured API host,
 * two external prefixes, other URLs, app-scheme links, versioned JSON models of type roomAdding or
 * userAdding, and finally plain text shown in a viewer. Room URLs go through a network lookup
 * whose success and error are handled on the main thread by the two nested consumers. The
 * callback, onRoomAdding and onUserAdding let the caller follow or take over these flows.
 */
package com.syvonix.finochat.modules.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.link.DeepLinkRouter
import com.syvonix.finochat.model.qrcode.QRCodeResp
import com.syvonix.finochat.model.qrcode.QrCodeModel
import com.syvonix.finochat.model.qrcode.RoomAddingPayload
import com.syvonix.finochat.model.qrcode.UserAddingPayload
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.gson
import com.syvonix.finochat.util.isUrl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast

object QrCodeHandler {

    private fun isRoomQrUrl(url: String): Boolean {
        // Matches only text that starts with the trimmed API address followed by /r/; URLs on
        // other hosts fall through to the generic URL branch.
        return url.startsWith(ServiceLocator.getInstance().options.apiURLTrimmed + "/r/")
    }

    @SuppressLint("CheckResult")
    private fun addFriendFromQr(context: Context, url: String, callback: (() -> Unit)?) {
        // When this option is off the scan is ignored entirely and the callback is not invoked.
        if (ServiceLocator.getInstance().options.mine.scanQrCodeAddFriend) {
            // The text after the API address is put behind a dummy scheme and host only so Uri can
            // split it into path segments. For <api>/r/abc the text becomes r/abc, the segments
            // are [r, abc], and abc is sent to the lookup. With fewer than two segments the method
            // returns without a request.
            val fcidEncrypted = Uri
                    .parse("https://a/" + url.substringAfter("${ServiceLocator.getInstance().options.apiURLTrimmed}/"))
                    .pathSegments.getOrNull(1) ?: return
            ApiClient.createService().getQrCodeInfo(fcidEncrypted)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AddFriendConsumer(context, callback), AddFriendErrorConsumer(context, callback))
        }
    }

    private fun openChannelIntroduction(
        context: Context, roomId: String, inviteUserId: String?, preset: String?, domain: String?,
        federation: Boolean?
    ) {
        ARouter.getInstance()
            .build("/finoroom/channelIntroductionActivity")
            .withString("roomId", roomId)
            .withString("inviteUserId", inviteUserId)
            .withBoolean("isQrCode", true)
            .withString("preset", preset)
            .withString("domain", domain)
            .withBoolean("federation", federation ?: false)
            .navigation(context)
    }

    fun handleScanResult(
        activity: Activity,
        data: Intent?,
        result: String?,
        callback: (() -> Unit)?,
        onRoomAdding: ((String, String?, String?, String?, Boolean?) -> Unit)?,
        onUserAdding: (() -> Unit)?
    ) {

        if (result != null) {
            // Parsed up front for the JSON branch; any parse failure yields null, so that branch
            // is skipped rather than throwing.
            val qrCodeModel = try {
                gson.fromJson(result, QrCodeModel::class.java)
            } catch (e: Exception) {
                null
            }
            // Order matters: the room check runs before the generic isUrl test, which would
            // otherwise take these URLs too.
            if (isRoomQrUrl(result)) {
                addFriendFromQr(activity, result, callback)
            } else if (result.startsWith("https://u.wechat.com/") || result.startsWith("https://qr.alipay.com/")) {
                QrCodeScanErrActivity.start(activity)
            } else if (result.isUrl()) {
                // The extra defaults to true, so only an explicit false from the caller skips the
                // deep-link router.
                if (data == null || data.getBooleanExtra("EXTRA_BROWSER", true)) {
                    DeepLinkRouter.handleUrl(activity, result, callback)
                } else {
                    callback?.invoke()
                }
            } else if (DeepLinkRouter.isAppScheme(result)) {
                DeepLinkRouter.handleUrl(activity, result, callback)
            } else if (qrCodeModel?.payload != null && qrCodeModel.version >= 1
                && (qrCodeModel.type == "roomAdding" || qrCodeModel.type == "userAdding")
            ) {
                if (qrCodeModel.type == "roomAdding") {
                    // A payload that fails to parse, or parses to null, falls back to showing the
                    // raw text, runs the callback and leaves the method.
                    val payload = try {
                        gson.fromJson(qrCodeModel.payload, RoomAddingPayload::class.java)
                    } catch (e: Exception) {
                        null
                    } ?: run {
                        TextViewerActivity.start(activity, result, false)
                        callback?.invoke()
                        return
                    }
                    val roomId = payload.roomId
                    val senderId = payload.senderId
                    val expireTs = payload.expireTs
                    val domain = payload.domain
                    val federation = payload.federation
                    val preset = payload.preset

                    // Federated rooms are accepted from any domain; otherwise the payload domain
                    // must equal the host of the configured API URL.
                    if (federation == true || domain == Uri.parse(ServiceLocator.getInstance().options.apiURL).host) {
                        if (roomId == null) {
                            activity.toast("该房间Id无效")
                        } else if (expireTs == null || System.currentTimeMillis() > expireTs) {
                            activity.toast("二维码已失效")
                        } else if (senderId.isNullOrBlank()) {
                            activity.toast("邀请人Id无效")
                        } else {
                            // A supplied onRoomAdding replaces the default navigation and receives
                            // the same values.
                            if (onRoomAdding == null) {
                                openChannelIntroduction(
                                    activity,
                                    roomId,
                                    senderId,
                                    preset,
                                    domain,
                                    federation
                                )
                            } else {
                                onRoomAdding.invoke(roomId, senderId, preset, domain, federation)
                            }
                        }
                    } else {
                        activity.toast("您没有权限加入此房间")
                    }
                } else {
                    val payload = try {
                        gson.fromJson(qrCodeModel.payload, UserAddingPayload::class.java)
                    } catch (e: Exception) {
                        null
                    } ?: run {
                        TextViewerActivity.start(activity, result, false)
                        callback?.invoke()
                        return
                    }
                    val senderId = payload.senderId
                    if (senderId == null) {
                        activity.toast("该二维码用户ID无效")
                    } else {
                        ARouter.getInstance()
                            .navigation(IFriendInfoManager::class.java)
                            .toActivity(activity, senderId, null)
                        onUserAdding?.invoke()
                    }
                }
            } else {
                TextViewerActivity.start(activity, result, false)
                callback?.invoke()
            }
        }
    }

    private class AddFriendConsumer(
        private val context: Context,
        private val callback: (() -> Unit)?
    ) : Consumer<Any?> {

        override fun accept(t: Any?) {
            // The response is cast to QRCodeResp; its fcid selects the user whose info screen
            // opens before the callback runs.
            val target = t as QRCodeResp
            ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(context, target.fcid, null)
            callback?.invoke()
        }
    }

    private class AddFriendErrorConsumer(
        private val context: Context,
        private val callback: (() -> Unit)?
    ) : Consumer<Any?> {

        override fun accept(t: Any?) {
            // Any lookup error shows this dialog; the callback runs only when the user presses the
            // confirm button.
            context.alert("无法找到该用户，请检查你扫描的二维码是否有效") {
                title = "该用户不存在"
                positiveButton(context.getString(R.string.fc_confirm)) {
                    callback?.invoke()
                }
                show()
            }
        }

    }
}
