/*
 * Shows a list of external share targets (WeChat, Weibo, QQ) that the service options enable, and
 * forwards one chat item to the target the user taps. The item arrives as a BaseForwardModel
 * parcel in onCreate. A ForwardText is sent as plain text, while a ForwardContent holds a JSON
 * message whose msgtype picks a handler through the forwardContentTo* and dispatch* methods. File
 * and media handlers first look in the session's media cache; when nothing is cached they download
 * the media, show loadingDialog while it runs and read the cache again when it completes.
 * Unsupported or unparsable content ends in a toast that names the target.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.modules.base.MultiTypeAdapter2
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.share.api.ShareApi
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.FileUtils
import com.syvonix.finochat.util.requestPermissions
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.ItemDiffCallback
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.syvonix.utility.views.LoadingDialog
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.finocontacts_activity_forward_to_external.*
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils
import java.io.File

/**
 * Its only model state is forwardModel, set once in onCreate. Each forwardContentTo* method reads
 * it, so those methods may run only after onCreate has assigned it, which the list click path
 * ensures.
 */
class ForwardToExternalActivity : BaseActivity() {

    companion object

    /**
     * Created on first use. The download callbacks show it on start and dismiss it on error or
     * completion, always inside runOnUiThread so the dialog calls run on the main thread.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, getString(R.string.fc_is_loading))
    }
    /**
     * Set to the adapter built in setupShareList; it stays null if onCreate returned early because
     * the model was missing.
     */
    private var shareAdapter: MultiTypeAdapter2<Pair<Int, Int>>? = null
    /**
     * Assigned in onCreate from the intent extra; if the extra is absent the activity finishes
     * before anything reads this field.
     */
    private lateinit var forwardModel: BaseForwardModel

    /**
     * Checks that name, resolved against base, stays inside base once canonicalPath has resolved
     * '..' segments and symlinks. Example: base /d/cache with name a.mp4 gives /d/cache/a.mp4 and
     * passes, while name ../x gives /d/x and fails. Adding File.separator to the prefix stops a
     * sibling such as /d/cache2/x from matching /d/cache, and a name that resolves to base itself
     * is accepted.
     */
    private fun staysInside(base: File?, name: String?): Boolean {
        if (base == null || name == null) return true
        val basePath = base.canonicalPath
        val targetPath = File(base, name).canonicalPath
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Builds the not-supported message by inserting the target's display name, looked up from its
     * string resource, for example R.string.fc_qq.
     */
    private fun showUnsupportedToast(where: Int) {
        val message =
            getString(R.string.fc_forward_the_content_to_where_is_not_supported, getString(where))
        toast(message)
    }

    /**
     * Deserializes the element into a Message with the shared Gson and shares only its body; a
     * null parse result ends up as an empty string in shareTextToWeChat.
     */
    private fun shareMessageToWeChat(element: JsonElement) {
        val message = ChatHelper.getGson().fromJson(element, Message::class.java)
        shareTextToWeChat(message?.body)
    }

    private fun shareTextToWeChat(text: String?) {
        // A null text is sent as an empty string, and nothing is sent if ARouter returns no
        // ShareApi.
        ARouter.getInstance().navigation(ShareApi::class.java)
            ?.shareTextWithType(this, text ?: "", 0)
    }

    /**
     * Routes a WeChat share by msgtype. Media and files go through shareFileToWeChat, text-like
     * types share the body, applets, URLs and locations have their own senders, and any other type
     * does nothing.
     */
    private fun dispatchWeChat(type: String, element: JsonElement) {
        when (type) {
            "fc.applet" -> shareAppletToWeChat(element)
            "m.file", "m.image", "m.video" -> shareFileToWeChat(element)
            "m.text", "m.alert", "m.emote" -> shareMessageToWeChat(element)
            "m.url" -> shareUrlToWeChat(element)
            "m.location" -> shareLocationToWeChat(element)
        }
    }

    private fun shareUrlToWeChat(element: JsonElement) {
        // The ShareApi lookup and the parse to URL info must both succeed, otherwise nothing is
        // shared and no toast appears. The thumbnail is always the bundled default image, never
        // one taken from the message.
        ARouter.getInstance().navigation(ShareApi::class.java)?.let { shareApi ->
            JsonUtils.toUrlMessage(element)?.info?.let { info ->
                val thumb = BitmapFactory.decodeResource(
                    resources,
                    R.drawable.def_url_image
                )
                shareApi.shareWebPageToWechat(
                    this, info.url ?: "",
                    info.title ?: "",
                    info.description ?: "",
                    thumb,
                    0
                )
            }
        }
    }

    private fun shareTextToWeibo(text: String?) {
        // Only the text slot is filled, and a null text becomes an empty string.
        ARouter.getInstance().navigation(ShareApi::class.java)?.shareMessageToWeiBo("", text ?: "", null, null, null, null)
    }

    /**
     * Weibo has fewer branches than WeChat: m.file, applets and locations have no case here and
     * share nothing.
     */
    private fun dispatchWeibo(type: String, element: JsonElement) {
        when (type) {
            "m.text", "m.alert", "m.emote" -> shareBodyToWeibo(element)
            "m.image", "m.video" -> shareMediaToWeibo(element)
            "m.url" -> shareUrlToWeibo(element)
        }
    }

    /**
     * Reads the same Weibo flag that setupShareList uses, so this call happens only when the Weibo
     * row is shown.
     */
    private fun shareAppIfWeiboEnabled() {
        val options = ServiceLocator.getInstance().options
        val shareParams = options.shareParams
        if (shareParams.isShareToWeiBoEnable) {
            ARouter.getInstance().navigation(ShareApi::class.java)?.shareApp(this)
        }
    }

    private fun shareTextToQq(text: String?) {
        // The same text goes into both of the first two text slots.
        ARouter.getInstance().navigation(ShareApi::class.java)
            ?.shareImageTextToQQ(this, text, text, null, null)
    }

    /**
     * Shares an m.file, m.image or m.video message to WeChat. It looks up the cached file by
     * message URL and MIME type and dispatches it at once if found; otherwise it starts a
     * download, and the completion callback reads the cache again and dispatches the result. A
     * current session is required, because the !! assertions throw when there is none.
     */
    private fun shareFileToWeChat(element: JsonElement) {
        val fileMessage = JsonUtils.toFileMessage(element)
        val sessionManager = ServiceLocator.getInstance().sessionManager
        val session = sessionManager
            .getCurrentSession()!!
        val mediasCache = session.getMediasCache()
        val sessionManager1 = ServiceLocator.getInstance().sessionManager
        val session1 = sessionManager1
            .getCurrentSession()!!
        val homeServerConfig = session1.getHomeServerConfig()
        val mediaCacheFile =
            mediasCache.mediaCacheFile(fileMessage.url, fileMessage.info.mimetype)

        // Sends the file to the WeChat package through a system chooser. The message body becomes
        // the file name inside the cached file's directory, so staysInside checks it first, and a
        // name that would leave that directory ends in the unsupported toast.
        fun shareChooser(origin: File, mimeType: String, title: String) {
            if (!staysInside(origin.parentFile, fileMessage.body)) {
                showUnsupportedToast(R.string.fc_wechat)
                return
            }
            // Saves the file under the message body's name in the same directory; the returned
            // file is the one turned into a Uri and shared.
            val audioFile = FileUtils.saveFileInto3(
                origin, origin.parentFile, fileMessage.body
            )
            val fileUri = FileUtils.getFileUri(this, audioFile)
            // On API 24 and above the receiving package is given read access to the Uri
            // explicitly, and the intent flag below carries the same grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, Uri.parse(Uri.decode(fileUri.toString())))
                setPackage("com.tencent.mm")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // Audio is sent with a generic binary type, so audio/mpeg becomes
                // application/octet-stream; every other MIME type passes through unchanged.
                type = when {
                    mimeType.startsWith("audio/") -> "application/octet-stream"
                    else -> mimeType
                }
            }
            startActivity(Intent.createChooser(intent, title))
        }

        fun dispatch(it: File) {
            when (fileMessage.msgtype) {
                "m.video" -> shareChooser(it, "video/*", "分享视频")
                "m.image" -> {
                    // 10 * 1024 * 1024 is 10,485,760 bytes. A 12 MB image goes through the chooser
                    // as a file, while a 2 MB image is decoded to a Bitmap and passed to
                    // ShareApi.shareImage.
                    if (it.length() > 10 * 1024 * 1024) {
                        shareChooser(it, "image/*", "分享图片")
                    } else {
                        ARouter.getInstance().navigation(ShareApi::class.java)?.let { shareApi ->
                            val bitmap = BitmapFactory.decodeFile(it.absolutePath)
                            shareApi.shareImage(this, bitmap, 0)
                        }
                    }
                }
                else -> {
                    val mimeType =
                        FileUtils.getMimeType(this, FileUtils.getFileUri(this, it)) ?: "*/*"
                    shareChooser(it, mimeType, "分享文件")
                }
            }
        }

        // A cached copy is shared at once, without showing the loading dialog.
        if (mediaCacheFile != null) {
            dispatch(mediaCacheFile)
        } else {
            // Runs only when nothing is cached; the listener's start, error and complete callbacks
            // drive loadingDialog.
            val downloadId = mediasCache.downloadMedia(
                this,
                homeServerConfig,
                fileMessage.url,
                fileMessage.info.mimetype,
                fileMessage.file,
                object : IMXMediaDownloadListener {
                    // On failure the dialog closes and a share-failure toast is shown; no share
                    // happens.
                    override fun onDownloadError(downloadId: String?, jsonElement: JsonElement?) {
                        this@ForwardToExternalActivity.runOnUiThread {
                            loadingDialog.dismiss()
                            toast(R.string.fino_share_share_failure)
                        }
                    }

                    override fun onDownloadCancel(downloadId: String?) {
                    }

                    override fun onDownloadStart(downloadId: String?) {
                        this@ForwardToExternalActivity.runOnUiThread {
                            loadingDialog.show()
                        }
                    }

                    override fun onDownloadProgress(
                        downloadId: String?,
                        stats: IMXMediaDownloadListener.DownloadStats?
                    ) {
                    }

                    // The callback carries only an id, so the file is looked up again in the cache
                    // by URL and MIME type before it is dispatched.
                    override fun onDownloadComplete(downloadId: String?) {
                        this@ForwardToExternalActivity.runOnUiThread {
                            loadingDialog.dismiss()
                        }
                        val downloadedFile = mediasCache.mediaCacheFile(
                            fileMessage.url,
                            fileMessage.info.mimetype
                        )
                        dispatch(downloadedFile)
                    }

                })
            (fun(downloading: Boolean) {
            }).let {
                val downloadingProgress = mediasCache.getProgressValueForDownloadId(downloadId)
                if (downloadingProgress >= 0) {
                    mediasCache.addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                        override fun onDownloadError(
                            downloadId: String?,
                            jsonElement: JsonElement?
                        ) {
                            it(false)
                        }

                        override fun onDownloadComplete(downloadId: String?) {
                            it(false)
                        }

                        override fun onDownloadStart(downloadId: String?) {
                            it(true)
                        }
                    })
                }
            }
        }
    }

    /**
     * The Weibo counterpart of shareMessageToWeChat: it parses with the shared Gson and shares
     * only the body.
     */
    private fun shareBodyToWeibo(element: JsonElement) {
        val message = ChatHelper.getGson().fromJson(element, Message::class.java)
        shareTextToWeibo(message?.body)
    }

    private fun shareUrlToWeibo(element: JsonElement) {
        // Title, description and URL fill the first three slots, each defaulting to an empty
        // string; nothing happens if ShareApi or the URL info is missing.
        ARouter.getInstance().navigation(ShareApi::class.java)?.let { shareApi ->
            JsonUtils.toUrlMessage(element)?.info?.let { info ->
                shareApi.shareMessageToWeiBo(info.title ?: "", info.description ?: "", info.url ?: "", null, null, null)
            }
        }
    }

    /**
     * Uses the same cache-or-download flow as shareFileToWeChat, but passes the local file
     * straight to ShareApi.shareMessageToWeiBo, with no chooser and no file name check.
     */
    private fun shareMediaToWeibo(element: JsonElement) {
        val fileMessage = JsonUtils.toFileMessage(element)
        val sessionManager = ServiceLocator.getInstance().sessionManager
        val session = sessionManager
            .getCurrentSession()!!
        val mediasCache = session.getMediasCache()
        val sessionManager1 = ServiceLocator.getInstance().sessionManager
        val session1 = sessionManager1
            .getCurrentSession()!!
        val homeServerConfig = session1.getHomeServerConfig()
        val mediaCacheFile =
            mediasCache.mediaCacheFile(fileMessage.url, fileMessage.info.mimetype)

        // A video is passed by absolute path in the last slot and an image as a decoded Bitmap in
        // the fourth; any other msgtype shares nothing.
        fun dispatch(it: File) {
            ARouter.getInstance().navigation(ShareApi::class.java)?.let { shareApi ->
                when (fileMessage.msgtype) {
                    "m.video" -> shareApi.shareMessageToWeiBo("", "", null, null, null, it.absolutePath)
                    "m.image" -> shareApi.shareMessageToWeiBo("", "", null, BitmapFactory.decodeFile(
                            it.absolutePath
                        ), null, null)
                }
            }
        }

        if (mediaCacheFile != null) {
            dispatch(mediaCacheFile)
        } else {
            val downloadId = mediasCache.downloadMedia(
                this,
                homeServerConfig,
                fileMessage.url,
                fileMessage.info.mimetype,
                fileMessage.file,
                object : IMXMediaDownloadListener {
                    override fun onDownloadError(downloadId: String?, jsonElement: JsonElement?) {
                        this@ForwardToExternalActivity.runOnUiThread {
                            loadingDialog.dismiss()
                            toast(R.string.fino_share_share_failure)
                        }
                    }

                    override fun onDownloadCancel(downloadId: String?) {
                    }

                    override fun onDownloadStart(downloadId: String?) {
                        this@ForwardToExternalActivity.runOnUiThread {
                            loadingDialog.show()
                        }
                    }

                    override fun onDownloadProgress(
                        downloadId: String?,
                        stats: IMXMediaDownloadListener.DownloadStats?
                    ) {
                    }

                    // As in the WeChat flow, only the id arrives here, so the file is read back
                    // from the cache before dispatch.
                    override fun onDownloadComplete(downloadId: String?) {
                        this@ForwardToExternalActivity.runOnUiThread {
                            loadingDialog.dismiss()
                        }
                        val downloadedFile = mediasCache.mediaCacheFile(
                            fileMessage.url,
                            fileMessage.info.mimetype
                        )
                        dispatch(downloadedFile)
                    }

                })
            (fun(downloading: Boolean) {
            }).let {
                val downloadingProgress = mediasCache.getProgressValueForDownloadId(downloadId)
                if (downloadingProgress >= 0) {
                    mediasCache.addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                        override fun onDownloadError(
                            downloadId: String?,
                            jsonElement: JsonElement?
                        ) {
                            it(false)
                        }

                        override fun onDownloadComplete(downloadId: String?) {
                            it(false)
                        }

                        override fun onDownloadStart(downloadId: String?) {
                            it(true)
                        }
                    })
                }
            }
        }
    }

    /**
     * Parses the element as a Message and forwards only its body to QQ.
     */
    private fun shareTextToQqFromBody(element: JsonElement) {
        val message = ChatHelper.getGson().fromJson(element, Message::class.java)
        shareTextToQq(message?.body)
    }

    /**
     * Shares an image or video to QQ from a copy in the public Downloads folder, named after the
     * message URL. An existing non-empty copy is shared directly. Otherwise the cached file, or a
     * newly downloaded one, is copied there first.
     */
    private fun shareFileToQq(element: JsonElement) {
        val fileMessage = JsonUtils.toFileMessage(element)

        // Videos go to shareToQZone as a one-element path list and images go to shareText with
        // their absolute path; other types share nothing.
        fun shareMedia(it: File) {
            ARouter.getInstance().navigation(ShareApi::class.java).let { shareApi ->
                when (fileMessage.msgtype) {
                    "m.video" -> shareApi?.shareToQZone(this, arrayListOf(it.absolutePath), null, null, null)
                    "m.image" -> shareApi?.shareText(this, it.absolutePath)
                    else -> Unit
                }
            }
        }

        // Copies the file into the public downloads folder before sharing it
        fun saveAndShare(it: File) {
            // The copy and the share run only inside the granted callback of the storage
            // permission request.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                granted = {
                    val downloadPath = FileUtils.saveFileInto3(
                        it,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        fileMessage.url
                    )
                    downloadPath?.also { shareMedia(it) }
                }
            )
        }

        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The message URL is used as a file name under Downloads, so it is checked before the path
        // is built; a URL that would resolve outside that folder ends with the QQ unsupported
        // toast.
        if (!staysInside(downloadDir, fileMessage.url)) {
            showUnsupportedToast(R.string.fc_qq)
            return
        }
        val downloadFile =
            File(downloadDir, fileMessage.url)
        // A zero-length file counts as missing, so an empty earlier copy is fetched again instead
        // of being shared.
        if (downloadFile.exists() && downloadFile.length() > 0) {
            shareMedia(downloadFile)
        } else {
            val sessionManager = ServiceLocator.getInstance().sessionManager
            val session = sessionManager
                .getCurrentSession()!!
            val mediasCache = session.getMediasCache()
            val sessionManager1 = ServiceLocator.getInstance().sessionManager
            val session1 = sessionManager1
                .getCurrentSession()!!
            val homeServerConfig = session1.getHomeServerConfig()
            val mediaCacheFile =
                mediasCache.mediaCacheFile(fileMessage.url, fileMessage.info.mimetype)

            // A cached file skips the download and goes straight to the permission request and
            // copy.
            if (mediaCacheFile != null) {
                saveAndShare(mediaCacheFile)
            } else {
                val downloadId = mediasCache.downloadMedia(
                    this,
                    homeServerConfig,
                    fileMessage.url,
                    fileMessage.info.mimetype,
                    fileMessage.file,
                    object : IMXMediaDownloadListener {
                        override fun onDownloadError(
                            downloadId: String?,
                            jsonElement: JsonElement?
                        ) {
                            this@ForwardToExternalActivity.runOnUiThread {
                                loadingDialog.dismiss()
                                toast(R.string.fino_share_share_failure)
                            }
                        }

                        override fun onDownloadCancel(downloadId: String?) {
                        }

                        override fun onDownloadStart(downloadId: String?) {
                            this@ForwardToExternalActivity.runOnUiThread {
                                loadingDialog.show()
                            }
                        }

                        override fun onDownloadProgress(
                            downloadId: String?,
                            stats: IMXMediaDownloadListener.DownloadStats?
                        ) {
                        }

                        // Reads the cache again by URL and MIME type, then runs the same
                        // permission request and copy as the cached path.
                        override fun onDownloadComplete(downloadId: String?) {
                            this@ForwardToExternalActivity.runOnUiThread {
                                loadingDialog.dismiss()
                            }
                            val downloadedFile = mediasCache.mediaCacheFile(
                                fileMessage.url,
                                fileMessage.info.mimetype
                            )
                            saveAndShare(downloadedFile)
                        }

                    })
                (fun(downloading: Boolean) {
                }).let {
                    val downloadingProgress = mediasCache.getProgressValueForDownloadId(downloadId)
                    if (downloadingProgress >= 0) {
                        mediasCache.addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                            override fun onDownloadError(
                                downloadId: String?,
                                jsonElement: JsonElement?
                            ) {
                                it(false)
                            }

                            override fun onDownloadComplete(downloadId: String?) {
                                it(false)
                            }

                            override fun onDownloadStart(downloadId: String?) {
                                it(true)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Title, description, the info's image and the URL go to shareImageTextToQQ. A null title,
     * description or URL becomes an empty string, while the image is passed as it is.
     */
    private fun shareUrlToQq(element: JsonElement) {
        ARouter.getInstance().navigation(ShareApi::class.java)?.let { shareApi ->
            JsonUtils.toUrlMessage(element)?.info?.let { info ->
                shareApi.shareImageTextToQQ(this, info.title ?: "", info.description ?: "", info.image, info.url ?: "")
            }
        }
    }

    /**
     * QQ handles the same types as Weibo; files, applets and locations have no branch.
     */
    private fun dispatchQq(type: String, element: JsonElement) {
        when (type) {
            "m.text", "m.alert", "m.emote" -> shareTextToQqFromBody(element)
            "m.image", "m.video" -> shareFileToQq(element)
            "m.url" -> shareUrlToQq(element)
        }
    }

    /**
     * Forwards the current model to WeChat, and a ForwardText is shared as text. For a
     * ForwardContent, the JSON string is parsed and its 'content' member is used if present,
     * otherwise the top level. For example, {'content':{'msgtype':'m.image'}} dispatches on
     * m.image. An unparsable string shows the toast and a missing msgtype returns silently. A type
     * outside the list, or any other model class, falls through to the toast.
     */
    private fun forwardContentToWeChat() {
        val content = forwardModel
        if (content is ForwardContent) {
            val gson = ChatHelper.getGson()
            val contentToParse = gson.fromJson(content.content, JsonObject::class.java)
                ?: run {
                    showUnsupportedToast(R.string.fc_wechat)
                    return
                }
            (if (contentToParse.has("content")) contentToParse.getAsJsonObject("content")
                else contentToParse).let { element ->
                val msgType = JsonUtils.getMessageMsgType(element) ?: return
                // m.file is allowed here but not in the Weibo and QQ lists, which matches the
                // branches that dispatchWeChat has for files.
                if (msgType in listOf(
                        "m.text", "m.alert", "m.emote",
                        "m.url", "m.image", "m.video", "m.file"
                    )
                ) {
                    dispatchWeChat(msgType, element)
                    return
                }
            }
        } else if (content is ForwardText) {
            shareTextToWeChat(content.text)
            return
        }

        showUnsupportedToast(R.string.fc_wechat)
    }

    /**
     * Latitude and longitude come from the parsed location info; nothing is shared if the parse
     * yields no info.
     */
    private fun shareLocationToWeChat(element: JsonElement) {
        ARouter.getInstance().navigation(ShareApi::class.java)?.let { shareApi ->
            JsonUtils.toLocationMessage(element)?.info?.let { info ->
                shareApi.shareLocation(this, info.latitude, info.longitude, 0)
            }
        }
    }

    /**
     * Uses the same parse and unwrap steps as forwardContentToWeChat, with the Weibo type list,
     * which has no m.file, and Weibo's name in the toast.
     */
    private fun forwardContentToWeibo() {
        val content = forwardModel
        if (content is ForwardContent) {
            val gson = ChatHelper.getGson()
            val contentToParse = gson.fromJson(content.content, JsonObject::class.java)
                ?: run {
                    showUnsupportedToast(R.string.fc_weibo)
                    return
                }
            (if (contentToParse.has("content")) contentToParse.getAsJsonObject("content")
                else contentToParse).let { element ->
                val msgType = JsonUtils.getMessageMsgType(element) ?: return
                if (msgType in listOf(
                        "m.text", "m.alert", "m.emote",
                        "m.url", "m.image", "m.video"
                    )
                ) {
                    dispatchWeibo(msgType, element)
                    return
                }
            }
        } else if (content is ForwardText) {
            shareTextToWeibo(content.text)
            return
        }

        showUnsupportedToast(R.string.fc_weibo)
    }

    /**
     * Shares the applet's title, description, id and start page URL to WeChat with the bundled
     * default thumbnail. The page URL fills two slots, and both callback methods are empty, so the
     * outcome is not reported.
     */
    private fun shareAppletToWeChat(element: JsonElement) {
        ARouter.getInstance().navigation(ShareApi::class.java)?.let { shareApi ->
            JsonUtils.toAppletMessage(element)?.info?.let { info ->
                val thumb = BitmapFactory.decodeResource(
                    resources,
                    R.drawable.def_url_image
                )
                shareApi.shareWebPageToWechatWithCallback(
                    this,
                    "SESSION",
                    info.appTitle,
                    info.appDescription,
                    thumb,
                    info.appId,
                    "RELEASE",
                    info.appStartParams.pageURL,
                    info.appStartParams.pageURL,
                    false,
                    object : ShareApi.ShareCallback<Any> {
                        override fun onError() {
                        }

                        override fun onSuccess(result: Any?) {
                        }
                    }
                )
            }
        }
    }

    /**
     * Uses the same parse and unwrap steps as the WeChat and Weibo versions, dispatches to
     * dispatchQq and names QQ in the toast.
     */
    private fun forwardContentToQq() {
        val content = forwardModel
        if (content is ForwardContent) {
            val gson = ChatHelper.getGson()
            val contentToParse = gson.fromJson(content.content, JsonObject::class.java)
                ?: run {
                    showUnsupportedToast(R.string.fc_qq)
                    return
                }
            (if (contentToParse.has("content")) contentToParse.getAsJsonObject("content")
                else contentToParse).let { element ->
                val msgType = JsonUtils.getMessageMsgType(element) ?: return
                if (msgType in listOf(
                        "m.text", "m.alert", "m.emote",
                        "m.url", "m.image", "m.video"
                    )
                ) {
                    dispatchQq(msgType, element)
                    return
                }
            }
        } else if (content is ForwardText) {
            shareTextToQq(content.text)
            return
        }

        showUnsupportedToast(R.string.fc_qq)
    }

    /**
     * After the default handling, passes every activity result on to
     * ShareApi.handleActivityResult; nothing more happens if ARouter returns no ShareApi.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ARouter.getInstance().navigation(ShareApi::class.java)?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_forward_to_external)
        // A missing model ends the screen with a toast and returns before the list is built, so no
        // row click can read the uninitialized lateinit field.
        forwardModel = intent.getParcelableExtra("FORWARD_KEY_BASE_MODEL") ?: run {
            toast(R.string.fc_forward_the_content_is_not_supported)
            finish()
            return
        }
        setupShareList()
        // When that target is enabled, opening the screen registers the activity with Weibo
        // (ShareApi.shareApp), which a later Weibo share needs.
        shareAppIfWeiboEnabled()
    }

    /**
     * Builds a vertical list with one row per enabled target. Each row's data pairs the target's
     * name string resource with its icon drawable, and the name resource also identifies the
     * target on click.
     */
    private fun setupShareList() {
        ActivityLifecycleUtils.setupToolbar(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
        }

        rvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        val interceptDiffCallback = ItemDiffCallback<Pair<Int, Int>>()
        val adapter = MultiTypeAdapter2(interceptDiffCallback)
        // Registers the single row layout with a view holder factory, a bind block and a click
        // block; the remaining arguments are passed as given.
        adapter.addLayoutType(
            R.layout.finocontacts_item_forward_to_external,
            {
                MultiTypeAdapter.SimpleViewHolder(it)
            },
            fun MultiTypeAdapter.SimpleViewHolder.(data: Pair<Int, Int>, position: Int) {
                itemView.findViewById<TextView>(R.id.tvTitle).text =
                    getString(R.string.fc_forward_to_where, getString(data.first))
                itemView.findViewById<ImageView>(R.id.ivIcon).setBackgroundResource(data.second)
                // Hides the divider under the last row; with all three targets enabled, only the
                // row at position 2 loses its divider.
                if (position == adapter.itemCount - 1) {
                    itemView.findViewById<View>(R.id.divider).setVisible(false)
                }
            },
            null,
            fun MultiTypeAdapter.SimpleViewHolder.(data: Pair<Int, Int>, position: Int) {
                // Only the string resource is used; it is compared with the three target names to
                // pick the forward method.
                val (text, _) = data

                when (text) {
                    R.string.fc_wechat -> forwardContentToWeChat()
                    R.string.fc_weibo -> forwardContentToWeibo()
                    R.string.fc_qq -> forwardContentToQq()
                }
            },
            { true }
        )

        // Rows are added in a fixed order, WeChat, Weibo, QQ, each only when its flag in
        // shareParams is set; with no flags set the list is empty.
        val list = mutableListOf<Pair<Int, Int>>()
        val option = ServiceLocator.getInstance().options
        val shareParams = option.shareParams
        if (shareParams.isShareToWeChatEnable) {
            list.add(R.string.fc_wechat to R.drawable.finocontacts_ic_forward_to_wechat)
        }
        if (shareParams.isShareToWeiBoEnable) {
            list.add(R.string.fc_weibo to R.drawable.finocontacts_ic_forward_to_weibo)
        }
        if (shareParams.isShareToQQEnable) {
            list.add(R.string.fc_qq to R.drawable.finocontacts_ic_forward_to_qq)
        }
        adapter.submitList(list)

        rvList.adapter = adapter
        shareAdapter = adapter
    }
}
