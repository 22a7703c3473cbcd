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
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finocustomerserviceapi.ConsultService
import com.github.a.a.a_2
import com.github.a.a.c_2
import com.github.a.a.e_2
import com.google.gson.GsonBuilder
import com.syvonix.finochat.model.contact.WebUserSession
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo

class JsBridge2 {

    private lateinit var activity: AppCompatActivity
    private lateinit var webView: c_2
    private val openRoomBridge: OpenRoomBridge by lazy { OpenRoomBridge(activity, webView) }

    private fun registerHandler(name: String, handler: IWebViewManager.Handler) {
        this@JsBridge2.webView.a(name, a_2 { data, function -> handler.handle(activity, data, IWebViewManager.CallbackFunction(function)) })
    }

    private fun registerLoginWithPassword() {
        webView.a("fin_loginWithPassword", a_2 { data, function ->
            if (data == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@a_2
            }
            val params = JsonBridgeUtils.parseParams(data)
            if (params == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@a_2
            }

            val userName = params["username"] as String?
            val password = params["password"] as String?
            ServiceFactory.getInstance().accountManager
                    .login(userName, password, object : SimpleCallBack<Any>() {
                        override fun onError(state: Int, msg: String?) {
                            JsonBridgeUtils.sendError(function, state, msg ?: "")
                        }

                        override fun onSuccess(data: Any?) {
                            JsonBridgeUtils.sendSuccess(function)
                        }
                    })
        })
    }

    private fun registerLoginWithToken() {
        webView.a("fin_loginWithToken", a_2 { data, function ->
            if (data == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@a_2
            }
            val params = JsonBridgeUtils.parseParams(data)
            if (params == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@a_2
            }

            val token = params["token"] as String?
            ServiceFactory.getInstance().accountManager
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
        webView.a("fin_openConversation", a_2 { data, function ->
            FragmentContainerActivity.startFragment(
                    activity,
                    "com.syvonix.finochat.conversation.view.ConversationFragment",
                    activity.getString(R.string.chat)
            )

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerOpenWebView() {
        webView.a("fin_openWebView", a_2 { data, function ->
            if (data == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@a_2
            }
            val params = JsonBridgeUtils.parseParams(data)
            if (params == null) {
                JsonBridgeUtils.sendError(
                        function,
                        100
                )
                return@a_2
            }

            val url = params["url"] as String?
            WebViewActivity.start(activity, url ?: "")

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerSetStatusBarColor() {
        webView.a("fin_setStatusBarColor", a_2 { data, function ->
            val color = android.graphics.Color.parseColor(data)

            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color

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

    private fun registerTranslucentStatusBar() {
        webView.a("fin_translucentStatusBar", a_2 { data, function ->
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
        webView.a("fin_openPhotoBrowser", a_2 { data, function ->
            //{ urls: [失败就响应错误提示：不能浏览空图片] , index: currentIndex}
            val webToAlbum = ChatHelper.getGson().fromJson(data, WebToAlbum::class.java)

            if (webToAlbum.urls.isNullOrEmpty()) {
                activity.toast("不能浏览空图片")
            } else {
                //不在对应图片url范围里面就默认显示第一张
                if (webToAlbum.index == null || (webToAlbum.index!! < 0 || webToAlbum.index!! > webToAlbum.urls!!.size - 1)) {
                    webToAlbum.index = 0
                }


                val imageInfoList = mutableListOf<MediaViewerData>()
                webToAlbum.urls?.forEach {
                    imageInfoList.add(MediaViewerData("", "m.image", it, "", sender = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId))
                }
                ServiceFactory.getInstance().roomManager.startImageViewer(activity, imageInfoList, webToAlbum.index ?: 0, null, null)
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerCloseWebView() {
        webView.a("fin_closeWebView", a_2 { data, function ->
            activity.finish()

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerGetSession() {
        webView.a("fin_getSession", GetSessionHandler)
    }

    private object GetSessionHandler : a_2 {

        override fun a(data: String?, function: e_2) {
            val userId = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId
            val accessToken = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.credentials?.accessToken
            val oauthToken = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.credentials.authorization
            val displayname = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUser?.displayname ?: ""

            val appType = ServiceFactory.getInstance().getOptions().getAppType()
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
        webView.a("fin_showModal", a_2 { data, function ->
            try {
                val showModal = ChatHelper.getGson().fromJson(data, ShowModal::class.java)

                val args = Bundle()
                args.putString("ARG_KEY_MESSAGE", showModal.content)
                val confirmDialog = ConfirmDialog()
                confirmDialog.arguments = args
                confirmDialog.isCancelable = false
                confirmDialog.setCallback(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirmed(confirmed: Boolean) {
                        if (showModal.action == "close") {
                            activity.finish()
                        }
                    }
                })
                confirmDialog.show(activity.supportFragmentManager, "FORBIDDEN_DIALOG")
            } catch (e: Exception) {
                AppLogger.e("JsBridge", e.localizedMessage)
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerShowPromptModal() {

        webView.a("fin_showPromptModal", a_2() { data, function ->
            val promptModel = ChatHelper.getGson().fromJson(data, PromptModel::class.java)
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

                        if (promptModel.confirmAction == "CLOSE") {
                            activity.finish()
                        }
                    }
                }
                show()
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerSendPortfolio() {
        webView.a("fin_sendPortfolio", a_2 { data, function ->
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
        webView.a("fin_swanSendProduct", a_2 { data, function ->
            if (data != null) {
                val intent = Intent().putExtra("EXTRA_PRODUCTS", data)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerForwardToRoom() {
        webView.a("fin_forwardToRoom", a_2 { data, function ->
            ARouter.getInstance()
                    .navigation(IForwardManager::class.java)
                    .forward(activity, ForwardContent(data))

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerOpenPortfolioDetail() {
        webView.a("fin_openPortfolioDetail", a_2 { data, function ->
            try {
                val options = ServiceFactory.getInstance().getOptions()
                val appType = options.getAppType()
                if (appType == AccountType.RETAIL.value) {
                    if (data != null) {
                        BroadcastSender.sendBroadcastExtra(activity, "com.syvonix.finochat.event.openportfoliodetail", "openPortfolioDetail", data)
                    }
                } else if (appType == AccountType.STAFF.value) {
                    data?.let {
                        val investmentCollectionInfo = GsonBuilder().create().fromJson(data, InvestmentCollectionInfo::class.java)
                        investmentCollectionInfo?.let {
                            if (investmentCollectionInfo.staffUrl.isNullOrBlank()) {
                                activity.toast("不能浏览空链接")
                            } else {
                                WebViewActivity.start(activity, investmentCollectionInfo.staffUrl!!, "投资组合")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.e("JsBridge", e.localizedMessage)
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerSwanSendMessageToConsultRoom() {
        webView.a("fin_swanSendMessageToConsultRoom", a_2 { data, function ->
            data?.let {
                val consultService = ARouter.getInstance().navigation(ConsultService::class.java)
                consultService.enterConsultRoom(ActivityTracker.currentActivity() ?: webView.context, it, false)
            }

            JsonBridgeUtils.sendSuccess(function)
        })
    }

    private fun registerExistingHandlers() {
        val webViewManager = ServiceFactory.getInstance().webViewManager
        if (webViewManager.handlers.isNullOrEmpty()) {
            return
        }

        ServiceFactory.getInstance().webViewManager.handlers?.forEach {
            registerHandler(it.name, it.handler)
        }
    }

    fun attach(activity: AppCompatActivity, webView: c_2) {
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

        registerShowPromptModal()
    }

    companion object
}
