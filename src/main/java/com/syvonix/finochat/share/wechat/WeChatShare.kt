/*
 * Sends content to WeChat through the Tencent open SDK: webpages, a chat-room mini program link,
 * locations, images, text and mini program cards. One IWXAPI instance is built in init and shared
 * by every method. Each method first checks that WeChat is installed, and if it is not, shows a
 * toast and stops. Otherwise it fills an SDK media object, wraps it in a WXMediaMessage with a
 * title, description or JPEG thumbnail where the method sets them, and passes a
 * SendMessageToWX.Req to sendReq. The Boolean methods return what sendReq returns; shareWebpage
 * and shareChatRoom return nothing.
 */
package com.syvonix.finochat.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvonix.finochat.share.R;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.compressToJpeg;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXLocationObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.jetbrains.anko.toast;

class WeChatShare {

    /**
     * Created once in init and reused by every share call, including the installed check.
     */
    private val wxApi: IWXAPI

    /**
     * Maps by exact, case-sensitive match: "release" gives 0, "trial" gives 2, and any other
     * string, such as "Release" or an empty one, gives 1.
     */
    fun toMiniProgramType(envVersion: String): Int {
        return when (envVersion) {
            "release" -> {
                0
            }
            "trial" -> {
                2
            }
            else -> {
                1
            }
        }
    }

    init {
        val context =
            ServiceLocator.getInstance().sessionManager.applicationContext
        // The app id comes from shareParams; when shareParams or wechatAppId is null, the fixed
        // fallback string is registered instead.
        wxApi = WXAPIFactory.createWXAPI(
            context,
            ServiceLocator.getInstance().options.shareParams?.wechatAppId ?: "YOUR_WECHAT_APP_ID"
        )
    }

    /**
     * 微信分享网页
     */
    fun shareWebpage(
        context: Context,
        url: String,
        title: String,
        description: String,
        bmp: Bitmap,
        scene: Int
    ) {
        // When WeChat is missing, nothing is sent; the Boolean methods return false at this point.
        if (!wxApi.isWXAppInstalled) {
            context.toast(R.string.fino_share_wechat_not_installed)
            return
        }
        val webPageObj = WXWebpageObject(url)
        val msg = WXMediaMessage(webPageObj)
        msg.title = title
        msg.description = description
        // Forced to 150x150 whatever the source aspect ratio, so non-square images are stretched;
        // the caller's bmp is not recycled here.
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
        msg.thumbData = thumbBmp.compressToJpeg()
        val req = SendMessageToWX.Req()
        // The transaction is a type prefix plus the current millis, so two calls in the same
        // millisecond get equal ids.
        req.transaction = "url" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        wxApi.sendReq(req)
    }

    fun shareChatRoom(
        context: Context,
        roomId: String,
        name: String,
        fcid: String,
        displayname: String,
        token: String,
        jwt: String,
        envVersion: String
    ) {
        if (!wxApi.isWXAppInstalled) {
            context.toast(R.string.fino_share_wechat_not_installed)
            return
        }

        // Only fcid, displayname and the server URL are URL-encoded; roomId, token and jwt go into
        // the path as given, so they must already be valid in a query string.
        val fcidEncode = URLEncoder.encode(fcid, "utf-8")
        val displaynameEncode = URLEncoder.encode(displayname, "utf-8")
        val server = URLEncoder.encode(ServiceLocator.getInstance().options.apiURL, "utf-8")
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "https://www.portal.example/#/" // 兼容低版本的网页链接
        miniProgramObj.userName = ServiceLocator.getInstance().options.shareParams?.miniProgramId
        miniProgramObj.miniprogramType = toMiniProgramType(envVersion)
        // 小程序页面
        miniProgramObj.path = "/pages/finchat/finchat?roomId=$roomId&fcid=$fcidEncode&displayname=$displaynameEncode&token=$token&jwt=$jwt&server=$server"
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = name
        msg.description = name
        // appletAvatar is used only when it is above 0; a zero or negative id, or null
        // shareParams, falls back to the bundled preview drawable.
        val bmp = BitmapFactory.decodeResource(
            context.resources,
            ServiceLocator.getInstance().options.shareParams?.let {
                it.appletAvatar.takeIf { t -> t > 0 }
            } ?: R.drawable.cs_ic_applets_preview
        )
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
        // createScaledBitmap can return the same object when the size already matches, so the
        // source is recycled only when a new bitmap was made.
        if (thumbBmp !== bmp) bmp.recycle()
        msg.thumbData = thumbBmp.compressToJpeg()

        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        //只分享到会话
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxApi.sendReq(req)
    }

    /**
     * 微信分享位置消息
     */
    fun shareLocation(context: Context, lng: Double, lat: Double, scene: Int): Boolean {
        if (!wxApi.isWXAppInstalled) {
            context.toast(R.string.fino_share_wechat_not_installed)
            return false
        }
        val obj = WXLocationObject()
        obj.lat = lat
        obj.lng = lng
        // No title, description or thumbnail is set; the message carries only the coordinates.
        val msg = WXMediaMessage()
        msg.mediaObject = obj
        val req = SendMessageToWX.Req()
        req.transaction = "location" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        return wxApi.sendReq(req)
    }

    /**
     * 微信分享图片
     */
    fun shareImage(context: Context, bmp: Bitmap, scene: Int): Boolean {
        if (!wxApi.isWXAppInstalled) {
            context.toast(R.string.fino_share_wechat_not_installed)
            return false
        }
        val imgObj = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        // Each side is cut to a tenth, e.g. 1080x1920 gives 108x192; a side under 10 px gives 0,
        // which createScaledBitmap rejects with an exception.
        val thumbBmp =
            Bitmap.createScaledBitmap(bmp, bmp.width / 10, bmp.height / 10, true)
        msg.thumbData = thumbBmp.compressToJpeg()
        val req = SendMessageToWX.Req()
        req.transaction = "img" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        return wxApi.sendReq(req)
    }


    /**
     * 微信分享文字
     */
    fun shareText(context: Context, text: String, scene: Int): Boolean {
        if (!wxApi.isWXAppInstalled) {
            context.toast(R.string.fino_share_wechat_not_installed)
            return false
        }
        val textObj = WXTextObject()
        textObj.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        // The same text is used as the description too.
        msg.description = text
        val req = SendMessageToWX.Req()
        req.transaction = "text" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        return wxApi.sendReq(req)
    }


    fun shareMiniProgram(
        context: Context,
        scene: String,
        title: String,
        description: String,
        bitmap: Bitmap,
        userName: String,
        miniProgramType: String,
        path: String,
        webPageUrl: String,
        withShareTicket: Boolean
    ): Boolean {
        if (!wxApi.isWXAppInstalled) {
            context.toast(R.string.fino_share_wechat_not_installed)
            return false
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl =
            if (webPageUrl.isBlank()) "https://www.portal.example/#/" else webPageUrl // 兼容低版本的网页链接
        miniProgramObj.userName = userName
        // Lowercased first, so "Release" or "TRIAL" still map to 0 or 2.
        miniProgramObj.miniprogramType = toMiniProgramType(miniProgramType.toLowerCase())
        miniProgramObj.path = path // 小程序页面
        miniProgramObj.withShareTicket = withShareTicket
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = description
        // 缩放预览图,使像素数不超过 1024000
        val compareSize = 1024 * 1000
        val current = bitmap.width * bitmap.height
        // A non-positive pixel product falls back to a fixed 150x150 thumbnail.
        var thumbBmp = if (current <= 0) {
            Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        } else {
            if (current <= compareSize) {
                // Bitmaps within the limit are compressed as they are, at full size.
                bitmap
            } else {
                // Each side is divided by the area ratio, not its square root, so the result ends
                // well under the cap: 2000x1000 gives ratio 1.953125 and a 1024x512 thumbnail of
                // 524288 pixels.
                val ratio = current.toDouble() / compareSize
                Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width / ratio).toInt(),
                    (bitmap.height / ratio).toInt(),
                    true
                )
            }
        }
        msg.thumbData = thumbBmp.compressToJpeg()
        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // Only the exact string "SESSION" targets a chat; any other value, including "session",
        // posts to the timeline.
        when (scene) {
            "SESSION" -> req.scene = SendMessageToWX.Req.WXSceneSession
            else -> req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        return wxApi.sendReq(req)
    }

    /**
     * Scales the icon by the same rule as shareMiniProgram. It differs in using the fixed fallback
     * web URL, passing envVersion without lowercasing, setting no share ticket and always
     * targeting a chat.
     */
    fun shareMiniProgramCard(
        context: Context,
        miniProgramId: String,
        path: String,
        title: String,
        description: String,
        icon: Bitmap,
        envVersion: String
    ): Boolean {
        if (!wxApi.isWXAppInstalled) {
            context.toast(R.string.fino_share_wechat_not_installed)
            return false
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "https://www.portal.example/#/" // 兼容低版本的网页链接
        miniProgramObj.userName = miniProgramId
        miniProgramObj.miniprogramType = toMiniProgramType(envVersion)
        miniProgramObj.path = path // 小程序页面
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = description
        // 缩放预览图,使像素数不超过 1024000
        val compareSize = 1024 * 1000
        val current = icon.width * icon.height
        var thumbBmp = if (current <= 0) {
            Bitmap.createScaledBitmap(icon, 150, 150, true)
        } else {
            if (current <= compareSize) {
                icon
            } else {
                val ratio = current.toDouble() / compareSize
                Bitmap.createScaledBitmap(
                    icon,
                    (icon.width / ratio).toInt(),
                    (icon.height / ratio).toInt(),
                    true
                )
            }
        }
        msg.thumbData = thumbBmp.compressToJpeg()
        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // 分享到会话
        req.scene = SendMessageToWX.Req.WXSceneSession
        return wxApi.sendReq(req)
    }

}
