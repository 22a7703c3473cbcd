/*
 * Connects a BridgeWebView page to native app features by registering named JavaScript handlers on
 * it. attach stores the activity and web view, then registers every handler, so it must run before
 * the page calls any of them. Each handler reads the string the page sends, usually JSON, and acts
 * on the stored activity: login, navigation, dialogs, status bar styling, activity results or
 * forwarding. It answers through the CallBackFunction via JsonBridgeUtils. Login handlers answer
 * when the account manager calls back, fin_showPromptModal answers when the user taps a button,
 * and the other handlers here answer right after acting.
 */
package com.syvonix.finchat

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.common.ConfirmDialog
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.model.cgws.PortfolioData
import com.syvonix.finochat.model.cgws.ShowModal
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.jsbridge.PromptModel
import com.syvonix.finochat.model.jsbridge.PromptModelResp
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.room.WebToAlbum
import com.syvonix.finochat.repository.ActivityTracker
import com.syvonix.finochat.repository.BroadcastSender
import com.syvonix.finochat.sdk.IWebViewManager
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.AccountType
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finocustomerserviceapi.ConsultService
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.GsonBuilder
import com.syvonix.finochat.model.contact.WebUserSession
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo

class JsBridge2 {

    /**
     * Both lateinit fields are set only by attach; any handler or the lazy bridge below touching
     * them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var webView: BridgeWebView
    /**
     * Built on first access, which attach triggers after activity and webView are assigned, so the
     * bridge always receives the attached pair.
     */
    private val openRoomBridge: OpenRoomBridge by lazy { OpenRoomBridge(activity, webView) }

    private fun registerHandler(name: String, handler: IWebViewManager.Handler) {
        // Adapts an externally supplied IWebViewManager.Handler to the library's BridgeHandler. It
        // reads the activity property at call time and wraps the raw callback so the handler can
        // answer the page.
        this@JsBridge2.webView.registerHandler(name, BridgeHandler { data, function -> handler.handle(activity, data, IWebViewManager.CallbackFunction(function)) })
    }

    private fun registerLoginWithPassword() {
        // A null payload and a payload that parseParams cannot turn into a map both answer error
        // code 100 before any login is attempted.
        webView.registerHandler("fin_loginWithPassword", BridgeHandler { data, function ->
            if (data == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@BridgeHandler
            }
            val params = JsonBridgeUtils.parseParams(data)
            if (params == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@BridgeHandler
            }

            // Absent keys give null, and null is passed to login unchanged; a present value that
            // is not a String makes the cast throw.
            val userName = params["username"] as String?
            val password = params["password"] as String?
            ServiceLocator.getInstance().accountManager
                    .login(userName, password, object : SimpleCallBack<Any>() {
                        override fun onError(state: Int, msg: String?) {
                            // The account manager's state code is forwarded as the error code, and
                            // a null message becomes an empty string.
                            JsonBridgeUtils.sendError(function, state, msg ?: "")
                        }

                        override fun onSuccess(data: Any?) {
                            JsonBridgeUtils.sendSuccess(function)
                        }
                    })
        })
    }

    private fun registerLoginWithToken() {
        // Same validation as the password login: null or unparsable data answers error 100, and
        // only the "token" key is read.
        webView.registerHandler("fin_loginWithToken", BridgeHandler { data, function ->
            if (data == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@BridgeHandler
            }
            val params = JsonBridgeUtils.parseParams(data)
            if (params == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@BridgeHandler
            }

            val token = params["token"] as String?
            ServiceLocator.getInstance().accountManager
                    .loginWithToken(token, object : SimpleCallBack<Any>() {
                        override fun onError(state: Int, msg: String?) {
                            JsonBridgeUtils.sendError(function, state, msg ?: "")
                        }

                        override fun onSuccess(data: Any?) {
                            JsonBridgeUtils.sendSuccess(function)
                        }
                    })
        })
    }

    private fun registerOpenConversation() {
        // The payload is ignored. The conversation screen is opened by fragment class name inside
        // FragmentContainerActivity, and success is sent at once without waiting for it to appear.
        webView.registerHandler("fin_openConversation", BridgeHandler { data, function ->
            FragmentContainerActivity.startFragment(
                    activity,
                    "com.syvonix.finochat.conversation.view.ConversationFragment",
                    activity.getString(R.string.chat)
            )

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerOpenWebView() {
        webView.registerHandler("fin_openWebView", BridgeHandler { data, function ->
            if (data == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@BridgeHandler
            }
            val params = JsonBridgeUtils.parseParams(data)
            if (params == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@BridgeHandler
            }

            // A missing "url" key opens the web view with an empty string rather than failing.
            val url = params["url"] as String?
            WebViewActivity.start(activity, url ?: "")

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    /**
     * statusBarColor requires API 21, which this annotation declares to lint.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerSetStatusBarColor() {
        webView.registerHandler("fin_setStatusBarColor", BridgeHandler { data, function ->
            val color = try {
                // The raw payload must be a colour string such as "#FF0000", which gives opaque
                // red 0xFFFF0000. A null or malformed value throws, and the handler answers error
                // 100 without touching the window.
                android.graphics.Color.parseColor(data)
            } catch (e: Exception) {
                JsonBridgeUtils.sendError(function, 100)
                return@BridgeHandler
            }

            val window = activity.window
            // The translucent flag is cleared and system bar drawing enabled because the window
            // only paints statusBarColor when both hold.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color

            val decorView = window.decorView
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any earlier system UI flags on the
            // decor view.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

            // The first child of the content frame is the activity's root layout. Turning off
            // fitsSystemWindows and re-requesting insets lets it lay out again without status bar
            // padding; with no content set, the child is null and this is skipped.
            val mContentView = window.findViewById<View>(android.R.id.content) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                mChildView.fitsSystemWindows = false
                ViewCompat.requestApplyInsets(mChildView)
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerTranslucentStatusBar() {
        // The status bar is made translucent so content draws beneath it. The root layout's insets
        // are reapplied as in fin_setStatusBarColor, and the payload is ignored.
        webView.registerHandler("fin_translucentStatusBar", BridgeHandler { data, function ->
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

            val mContentView = window.findViewById<View>(android.R.id.content) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                mChildView.fitsSystemWindows = false
                ViewCompat.requestApplyInsets(mChildView)
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerOpenPhotoBrowser() {
        webView.registerHandler("fin_openPhotoBrowser", BridgeHandler { data, function ->
            //{ urls: [失败就响应错误提示：不能浏览空图片] , index: currentIndex}
            val webToAlbum = ChatHelper.getGson().fromJson(data, WebToAlbum::class.java)
            if (webToAlbum == null) {
                JsonBridgeUtils.sendError(function, 100)
                return@BridgeHandler
            }

            // An empty or missing url list shows a toast instead of the viewer, but success is
            // still sent below.
            if (webToAlbum.urls.isNullOrEmpty()) {
                activity.toast("不能浏览空图片")
            } else {
                //不在对应图片url范围里面就默认显示第一张
                if (webToAlbum.index == null || (webToAlbum.index!! < 0 || webToAlbum.index!! > webToAlbum.urls!!.size - 1)) {
                    webToAlbum.index = 0
                }


                val imageInfoList = arrayListOf<MediaViewerData>()
                webToAlbum.urls?.forEach {
                    // Each url becomes an "m.image" entry owned by the current user. The non-null
                    // assertion requires a logged-in session here.
                    imageInfoList.add(MediaViewerData("", "m.image", it, "", null, null, null, null, null, null, ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId, null, null))
                }
                ServiceLocator.getInstance().roomManager.startImageViewer(activity, imageInfoList, webToAlbum.index ?: 0, null, null, false)
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerCloseWebView() {
        webView.registerHandler("fin_closeWebView", BridgeHandler { data, function ->
            activity.finish()

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerGetSession() {
        // The same singleton handler is registered on every attach because it needs no activity.
        webView.registerHandler("fin_getSession", GetSessionHandler)
    }

    /**
     * Builds the page's view of the login state. With no current session, userId and accessToken
     * are null while oauthToken and displayname become empty strings. appType and the license
     * key_id are read regardless of the session.
     */
    private object GetSessionHandler : BridgeHandler {

        override fun handler(data: String?, function: CallBackFunction) {
            val userId = ServiceLocator.getInstance().sessionManager.getCurrentSession()?.myUserId
            val accessToken = ServiceLocator.getInstance().sessionManager.getCurrentSession()?.credentials?.accessToken
            val oauthToken = ServiceLocator.getInstance().sessionManager.getCurrentSession()?.credentials?.authorization ?: ""
            val displayname = ServiceLocator.getInstance().sessionManager.getCurrentSession()?.myUser?.displayname ?: ""

            val appType = ServiceLocator.getInstance().getOptions().getAppType()
            val keyId = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().getKey_id()

            JsonBridgeUtils.sendSuccess(
                    function, WebUserSession(
                    userId,
                    accessToken,
                    oauthToken,
                    displayname,
                    appType,
                    keyId))

        }
    }

    private fun registerShowModal() {
        webView.registerHandler("fin_showModal", BridgeHandler { data, function ->
            try {
                // A null or unparsable payload makes showModal null or throw; either way the catch
                // logs the error and success is still sent.
                val showModal = ChatHelper.getGson().fromJson(data, ShowModal::class.java)

                val args = Bundle()
                args.putString("ARG_KEY_MESSAGE", showModal.content)
                val confirmDialog = ConfirmDialog()
                confirmDialog.arguments = args
                // The dialog cannot be dismissed by back or outside touch, so its confirm button
                // is the only way out.
                confirmDialog.isCancelable = false
                confirmDialog.setCallback(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirmed(confirmed: Boolean) {
                        // The activity closes on confirm only when action is exactly lowercase
                        // "close", whatever value confirmed carries.
                        if (showModal.action == "close") {
                            activity.finish()
                        }
                    }
                })
                confirmDialog.show(activity.supportFragmentManager, "FORBIDDEN_DIALOG")
            } catch (e: Exception) {
                AppLogger.logError("JsBridge", e.localizedMessage.orEmpty())
            }

            // Success is answered as soon as the dialog is shown, not when the user responds.
            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerShowPromptModal() {

        // Unlike fin_showModal, this handler answers only from a button. The page receives
        // "CANCEL" or "CONFIRM", and if neither button is enabled no reply is sent.
        webView.registerHandler("fin_showPromptModal", BridgeHandler { data, function ->
            val promptModel = ChatHelper.getGson().fromJson(data, PromptModel::class.java)
            if (promptModel == null) {
                JsonBridgeUtils.sendError(function, 100)
                return@BridgeHandler
            }
            val message = promptModel.content

            activity.alert(message, promptModel.title) {
                if (promptModel.showCancel) {
                    negativeButton(R.string.cancel) { dialog ->
                        JsonBridgeUtils.sendSuccess(function, PromptModelResp("CANCEL"))
                        dialog.dismiss()
                    }
                }
                if (promptModel.showConfirm) {
                    positiveButton(R.string.fc_confirm) { dialog ->
                        JsonBridgeUtils.sendSuccess(function, PromptModelResp("CONFIRM"))
                        dialog.dismiss()

                        // The comparison is case-sensitive and uses uppercase "CLOSE", unlike
                        // fin_showModal's "close".
                        if (promptModel.confirmAction == "CLOSE") {
                            activity.finish()
                        }
                    }
                }
                show()
            }
        })
    }

    private fun registerSendPortfolio() {
        // Returns the parsed portfolio to the activity that started this one and closes it.
        // PortfolioData must be Parcelable for the cast, and a null parse skips the result but
        // still answers success.
        webView.registerHandler("fin_sendPortfolio", BridgeHandler { data, function ->
            val portfolioData = ChatHelper.getGson().fromJson(data, PortfolioData::class.java)

            if (portfolioData != null) {
                val intent = Intent()
                        .putExtra("EXTRA_PORTFOLIO", portfolioData as Parcelable)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerSwanSendProduct() {
        webView.registerHandler("fin_swanSendProduct", BridgeHandler { data, function ->
            if (data != null) {
                // The raw payload string is passed back unparsed under EXTRA_PRODUCTS; a null
                // payload leaves the activity open.
                val intent = Intent().putExtra("EXTRA_PRODUCTS", data)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerForwardToRoom() {
        webView.registerHandler("fin_forwardToRoom", BridgeHandler { data, function ->
            ARouter.getInstance()
                    .navigation(IForwardManager::class.java)
                    .forward(activity, ForwardContent(data))

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerOpenPortfolioDetail() {
        webView.registerHandler("fin_openPortfolioDetail", BridgeHandler { data, function ->
            try {
                // Behaviour depends on the app type. Retail apps broadcast the raw payload to the
                // open-portfolio-detail action, staff apps open the parsed staffUrl in a web view,
                // and any other type does nothing.
                val options = ServiceLocator.getInstance().getOptions()
                val appType = options.getAppType()
                if (appType == AccountType.RETAIL.value) {
                    if (data != null) {
                        BroadcastSender.sendBroadcastExtra(activity, "com.syvonix.finochat.event.openportfoliodetail", "openPortfolioDetail", data)
                    }
                } else if (appType == AccountType.STAFF.value) {
                    data?.let {
                        val investmentCollectionInfo = GsonBuilder().create().fromJson(data, InvestmentCollectionInfo::class.java)
                        investmentCollectionInfo?.let {
                            // A null or blank staffUrl shows a toast instead of opening the page.
                            if (investmentCollectionInfo.staffUrl.isNullOrBlank()) {
                                activity.toast("不能浏览空链接")
                            } else {
                                WebViewActivity.start(activity, investmentCollectionInfo.staffUrl!!, "投资组合")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Parse or navigation exceptions are only logged; the page is still answered with
                // success below.
                AppLogger.logError("JsBridge", e.localizedMessage.orEmpty())
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerSwanSendMessageToConsultRoom() {
        webView.registerHandler("fin_swanSendMessageToConsultRoom", BridgeHandler { data, function ->
            data?.let {
                val consultService = ARouter.getInstance().navigation(ConsultService::class.java)
                // The consult room opens from the tracked foreground activity when there is one,
                // otherwise from the web view's context. A null payload skips this and still
                // answers success.
                consultService.enterConsultRoom(ActivityTracker.getCurrentActivity() ?: webView.context, it, false, false)
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerExistingHandlers() {
        val webViewManager = ServiceLocator.getInstance().webViewManager
        // A null or empty handler list from the web view manager leaves only the built-in
        // handlers.
        if (webViewManager.handlers.isNullOrEmpty()) {
            return
        }

        // These are registered after the built-in handlers. Since the bridge keeps one handler per
        // name, a supplied handler sharing a built-in name replaces it.
        ServiceLocator.getInstance().webViewManager.handlers?.forEach {
            registerHandler(it.name, it.handler)
        }
    }

    /**
     * Must run before the page issues bridge calls. Calling it again re-registers every handler
     * against the new activity and web view.
     */
    fun attach(activity: AppCompatActivity, webView: BridgeWebView) {
        this.activity = activity
        this.webView = webView

        registerLoginWithPassword()
        registerLoginWithToken()
        registerOpenConversation()
        openRoomBridge.registerOpenRoomBridge()

        registerOpenWebView()
        registerCloseWebView()

        registerSetStatusBarColor()
        registerTranslucentStatusBar()
        registerOpenPhotoBrowser()
        registerGetSession()
        registerShowModal()
        registerSendPortfolio()
        registerSwanSendProduct()
        registerForwardToRoom()
        registerOpenPortfolioDetail()
        registerSwanSendMessageToConsultRoom()
        registerExistingHandlers()

        // Registered last, so it takes the place of any same-named handler supplied by the web
        // view manager.
        registerShowPromptModal()
    }

    companion object
}
