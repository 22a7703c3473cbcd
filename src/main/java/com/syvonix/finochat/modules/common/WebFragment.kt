/*
 * Hosts a JsBridge WebView inside a fragment, loading a URL from arguments or loadUrl and swapping
 * to an error panel when the main frame fails. onViewCreated registers bridge handlers, then
 * setupWebView builds and configures the WebView and its clients, and bindErrorRetry wires the
 * retry tap; onActivityCreated then attaches the shared JS bridge to the WebView built earlier.
 * The url field is shared state: page start and finish callbacks overwrite it with the real
 * address, and loadCurrentUrl reads it for the first load, retries and loadUrl. File-chooser
 * requests leave through startActivityForResult and return through onActivityResult, which answers
 * or clears the pending ValueCallback. Teardown reverses setup: onDestroyView detaches and
 * destroys the WebView, and onDestroy unregisters the handlers.
 */
package com.syvonix.finochat.modules.common

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.model.jsbridge.GlobalFeedbackResp
import com.syvonix.finochat.sdk.IWebViewManager.CallbackFunction
import com.syvonix.finochat.sdk.IWebViewManager.Handler
import com.syvonix.finochat.sdk.IWebViewManager.RawCallBack
import com.syvonix.finochat.sdk.IWebViewManager.WebViewHandler
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.getAppName
import com.syvonix.finochat.util.getDownloadManager
import com.syvonix.finochat.util.setVisible
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import io.reactivex.Observable
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.util.Log
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/**
 * The subscribe results in convertImageToBase64 and bindErrorRetry are discarded, which this
 * CheckResult suppression covers.
 */
@SuppressLint("CheckResult")
class WebFragment : DisposableFragment() {

    companion object {
        /**
         * Request code for the image chooser; onActivityResult and onFileChooserResult only act on
         * results carrying it.
         */
        private const val FILECHOOSER_RESULTCODE = 10000
    }

    /**
     * Receives page titles that are non-empty and do not look like raw http(s) URLs.
     */
    var titleCallback: ((String) -> Unit)? = null

    /**
     * Single-Uri variant of the pending chooser callback; answered with the result's data Uri or
     * null, then cleared.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-Uri chooser callback stored by onShowFileChooser; it is answered, even with null,
     * before being dropped.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Created in setupWebView rather than inflated, so every member that uses it assumes
     * onViewCreated has already run.
     */
    private lateinit var webView: BridgeWebView
    /**
     * The inflated root view, kept so onDestroyView can remove the WebView from it.
     */
    private lateinit var rootViewGroup: ViewGroup

    /**
     * Page callbacks skip about:blank when updating this, so the blank page loaded by the error
     * screen never becomes the retry target.
     */
    var url: String? = "about:blank"
    /**
     * When false and history skipping is off, onBackPressed returns false without consulting the
     * WebView history.
     */
    var allowGoBack = true
    /**
     * The same list instance is passed to registerHandlers in onViewCreated and to
     * unregisterHandlers in onDestroy.
     */
    private val webViewHandlers = ArrayList<WebViewHandler>()


    /**
     * Resolves the multi-Uri chooser callback. Multi-select ClipData fills the array first, and a
     * non-null dataString then replaces it with a single Uri; a cancel clears both callbacks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        var results: Array<Uri>? = null
        if (requestCode == FILECHOOSER_RESULTCODE && filePathCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    val dataString = intent.dataString
                    val clipData = intent.clipData
                    if (clipData != null) {
                        // One Uri per picked item, e.g. three selected images give a three-element
                        // array.
                        results = Array(clipData.itemCount, { i -> clipData.getItemAt(i).uri })
                    }
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                    // Delivers null when the intent carried neither field; the callback is then
                    // dropped so it is answered only once.
                    filePathCallback?.onReceiveValue(results)
                    filePathCallback = null
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                clearFileCallbacks()
            }
        }
    }

    /**
     * Builds the WebView on the application context, adds it hidden to the group, configures
     * settings and clients, then triggers the first load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(group: ViewGroup) {
        webView = BridgeWebView(ServiceLocator.getInstance().sessionManager.appContext)
        webView.setBackgroundColor(ContextCompat.getColor(ServiceLocator.getInstance().sessionManager.appContext, R.color.color_f6f6f6))
        // Kept hidden until loadCurrentUrl makes it visible.
        setVisible(webView, false)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        group.addView(webView)

        // Remote debugging only for debuggable builds
        WebView.setWebContentsDebuggingEnabled(0 != (ServiceLocator.getInstance().sessionManager.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))

        val settings = webView.settings
        if (settings != null) {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Appends a marker to the default agent, so served pages see it in the User-Agent
            // header.
            settings.userAgentString = settings.userAgentString + " FinChat"

            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.setAppCacheEnabled(true)
            settings.savePassword = false
            settings.allowFileAccessFromFileURLs = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // WebView's compatibility mode lets secure pages load some insecure subresources.
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Looked up in the fragment's layout on each call; after the view is gone this is
                // null and the update is skipped.
                val progressBar = this@WebFragment.view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.apply {
                    progress = newProgress
                    // Shown only mid-load: 45 shows the bar, while 0 and 100 hide it.
                    visibility = if (1 <= newProgress && 99 >= newProgress) View.VISIBLE else View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                Log.e("WebViewFragment", "onReceivedTitle realTitle : " + title)
                // The about:blank title, seen during resets and on the error screen, falls back to
                // the app name.
                val realTitle = if ("about:blank" != title) {
                    title ?: ""
                } else {
                    context?.getAppName() ?: ""
                }
                // URL-looking titles are withheld, since WebView reports the address as the title
                // when a page has none.
                if (realTitle.isNotEmpty() && !realTitle.startsWith("http://") && !realTitle.startsWith("https://")) {
                    titleCallback?.invoke(realTitle)
                }
                // Title heuristic: any non-URL title containing 404, 500, "error" in any case, or
                // one of the listed phrases switches to the error panel; e.g. "Server Error"
                // matches through the case-insensitive check.
                if ((realTitle.contains("404") || realTitle.contains("500") || realTitle.contains("error", true) || realTitle.contains("页面不存在") || realTitle.contains("Webpage not available", true))
                        && !realTitle.startsWith("http://") && !realTitle.startsWith("https://")) {
                    Log.e("WebViewFragment", "onReceivedTitle " + realTitle)
                    showError()
                }
            }

            // Stores the page's callback for onActivityResult and returns true to claim the
            // request; the params are not read, so images are always requested.
            override fun onShowFileChooser(webView: WebView, callback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams): Boolean {
                filePathCallback = callback
                openImageChooser()
                return true
            }

        }
        // Extends the JsBridge client, and the page start and finish overrides call super first so
        // the bridge client still sees those events.
        webView.webViewClient = object : com.github.lzyzsd.jsbridge.BridgeWebViewClient(webView) {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d("WebViewFragment", "onPageFinished url : " + url)
                if ("about:blank" != url) {
                    this@WebFragment.url = url
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d("WebViewFragment", "onPageStarted url : " + url)
                if ("about:blank" != url) {
                    this@WebFragment.url = url
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only main-frame DNS, connect and timeout failures show the error panel;
                // subresource failures are ignored.
                if (request != null && request.isForMainFrame && (error != null && error.errorCode == ERROR_HOST_LOOKUP || error != null && error.errorCode == ERROR_CONNECT || error != null && error.errorCode == ERROR_TIMEOUT)) {
                    Log.e("WebViewFragment", "onReceivedError " + if (error != null) error.errorCode else "")
                    showError()
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only main-frame 404 and 500 responses switch to the error panel; a 403, or a
                // failing image request, does not.
                if (request != null && request.isForMainFrame && (errorResponse != null && errorResponse.statusCode == 404 || errorResponse != null && errorResponse.statusCode == 500)) {
                    Log.e("onReceivedHttpError", if (errorResponse != null) errorResponse.statusCode.toString() else "")
                    showError()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                if (handler != null) {
                    // Every certificate error cancels the load instead of proceeding.
                    handler.cancel()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return when {
                    // Phone links open the dialer instead of loading in the WebView.
                    url.startsWith("tel:") -> {
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                        true
                    }
                    // Loads http(s) links in this same WebView and reports them as handled; other
                    // schemes get the bridge client's default handling.
                    url.startsWith("http:") || url.startsWith("https:") -> {
                        view.loadUrl(url)
                        true
                    }
                    else -> super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
        // Asks the user before downloading; the file name is guessed from the URL,
        // Content-Disposition and MIME type.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
            activity?.alert {
                title = "下载提示"
                message = "是否下载文件$fileName?"
                positiveButton(android.R.string.ok) {
                    val request = DownloadManager.Request(Uri.parse(url))
                    request.setDescription("正在下载...")
                    request.setTitle(fileName)
                    request.allowScanningByMediaScanner()
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    val fileMimeString = URLUtil.guessFileName(url, contentDisposition, mimetype)
                    // Saves into the public Downloads directory under the same guessed name.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileMimeString)
                    activity?.getDownloadManager()?.enqueue(request)
                    activity?.toast("已经开始下载，请在通知栏查看")
                    // When the WebView has no back history, both buttons also finish the host
                    // activity.
                    if (!webView.canGoBack()) activity?.finish()
                }
                negativeButton(android.R.string.no) {
                    if (!webView.canGoBack()) activity?.finish()
                }
            }?.show()
        }
        // First load of url; clear defaults to false, so no blank page is loaded before it.
        resetToBlankAndReload()
    }


    /**
     * Reads and compresses the image on the computation scheduler and delivers the result on the
     * main thread. The emitted data only starts the chain; imagePath is what gets read, and any
     * exception in the map goes to FailureConsumer.
     */
    private fun convertImageToBase64(data: String, imagePath: String?, function: CallbackFunction?) {
        Observable.just(data)
                .map {
                    val bytes = compressImage(imagePath)
                    // Carries the Base64 text, the path and the raw JPEG byte count; e.g. 30000
                    // bytes encode to 40000 characters plus line breaks, since DEFAULT wraps every
                    // 76 characters.
                    GlobalFeedbackResp(Base64.encodeToString(bytes, Base64.DEFAULT), imagePath, bytes!!.size)
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(SuccessConsumer(function), FailureConsumer(function))
    }

    /**
     * Retry taps on the error panel reload url after a blank page; throttleFirst drops repeat taps
     * within one second, so a double tap triggers one reload.
     */
    private fun bindErrorRetry() {
        view?.findViewById<FrameLayout>(R.id.errorView)?.run {
            com.jakewharton.rxbinding2.view.RxView.clicks(this).throttleFirst(1L, TimeUnit.SECONDS)
                    .subscribe({
                        resetToBlankAndReload(true)
                    }, ErrorLogConsumer)
        }
    }

    /**
     * Shows the WebView and hides the error panel before loading, undoing what showError did.
     */
    private fun loadCurrentUrl() {
        setVisible(webView, true)
        view?.findViewById<FrameLayout>(R.id.errorView)?.run {
            setVisible(this, false)
        }
        webView.loadUrl(url)
    }

    /**
     * Answers any pending chooser callback with null and clears it, so the page sees a cancelled
     * selection.
     */
    private fun clearFileCallbacks() {
        uploadMessage?.onReceiveValue(null)
        uploadMessage = null
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    private fun openImageChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        // The result comes back in onActivityResult under FILECHOOSER_RESULTCODE.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILECHOOSER_RESULTCODE)
    }

    private fun compressImage(path: String?): ByteArray? {
        val opts = BitmapFactory.Options()
        // Decodes at half width and half height, a quarter of the pixels; e.g. 4000x3000 becomes
        // 2000x1500.
        opts.inSampleSize = 2
        val bitmap = BitmapFactory.decodeFile(path, opts)
        val baos = ByteArrayOutputStream()
        // Quality 100 keeps full JPEG quality, so the size reduction comes only from downsampling.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        // Frees the pixel memory once the bytes are written; the bitmap is not used after this.
        bitmap.recycle()
        val bytes = baos.toByteArray()
        baos.close()
        return bytes
    }

    /**
     * With clear true, as retry passes, about:blank is loaded first so the next load of url starts
     * from a fresh page; false or null loads url only.
     */
    fun resetToBlankAndReload(clear: Boolean? = false) {
        if (clear == true) webView.loadUrl("about:blank")
        loadCurrentUrl()
    }

    fun loadUrl(url: String?) {
        // Null, empty or whitespace-only URLs show a toast and leave both the page and url
        // unchanged.
        if (null == url || url.isBlank()) {
            activity?.toast(R.string.fc_can_not_view_empty_url)
            return
        }
        this.url = url
        loadCurrentUrl()
    }

    /**
     * Runs the script directly in the page; its result string reaches callBack through
     * JsCallbackAdapter.
     */
    fun evaluateJs(functionInJs: String, callBack: RawCallBack) {
        webView.evaluateJavascript(functionInJs, JsCallbackAdapter(callBack))
    }

    /**
     * Sends data to a handler the page registered through the bridge; the callback, which may be
     * null, gets the page's reply.
     */
    fun callJs(functionInJs: String, data: String?, callback: CallBackFunction?) {
        webView.callHandler(functionInJs, data, callback)
    }

    /**
     * Loading about:blank stops the failing page; page callbacks skip about:blank, so url still
     * holds the failed address for retry.
     */
    fun showError() {
        webView.loadUrl("about:blank")
        setVisible(webView, false)
        view?.findViewById<FrameLayout>(R.id.errorView)?.run {
            setVisible(this, true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws unless the host activity is an AppCompatActivity.
        ServiceLocator.getInstance().jsBridge.attachTo(activity as AppCompatActivity, webView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Results are ignored when no page is waiting on a chooser.
            if (null == uploadMessage && null == filePathCallback) return
            if (Activity.RESULT_CANCELED == resultCode) {
                clearFileCallbacks()
                return
            }
            // The picked Uri is taken only for RESULT_OK and is used just by the single-Uri
            // callback.
            val result = intent?.takeIf { resultCode === Activity.RESULT_OK }?.data
            // The multi-Uri callback takes priority, and onFileChooserResult checks the code and
            // result again itself.
            if (filePathCallback != null) {
                onFileChooserResult(requestCode, resultCode, intent)
            } else if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // With history skipping set in the SDK options, WebView history and allowGoBack are both
        // bypassed.
        if (ServiceLocator.getInstance().options.finoWebView.isSkipWebHistory) return super.onBackPressed()
        // Otherwise back steps through page history first; e.g. after following two links, the
        // first two presses go back within the WebView.
        return when {
            !allowGoBack -> false
            webView.canGoBack() -> {
                webView.goBack()
                true
            }
            else -> super.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_webview, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same handler list registered in onViewCreated, then empties it.
        ServiceLocator.getInstance().webViewManager.unregisterHandlers(webViewHandlers)
        webViewHandlers.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clients and the download listener are detached, and the WebView is removed from its
        // parent, before destroy() runs.
        webView.webChromeClient = null
        webView.webViewClient = null
        webView.setDownloadListener(null)
        rootViewGroup.removeView(webView)
        webView.destroy()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        // Each resume asks the page, through its web_reloadPage bridge handler, to refresh; the
        // reply is ignored.
        webView.callHandler("web_reloadPage", "", NoOpReloadCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the about:blank default; a missing argument leaves url null.
        url = this.arguments?.getString("EXTRA_URL")
        // fin_getImage is registered only when a feedback image path was passed, and its handler
        // returns that image as Base64.
        val imagePath = this.arguments?.getString("EXTRA_FEEDBACK_IMAGE_URI")
        //注册fin_getImage
        if (imagePath != null) webViewHandlers.add(
                WebViewHandler("fin_getImage",
                        Handler { _, data, function -> convertImageToBase64(data, imagePath, function) }))
        //调用注册服务管理器，调用其注册WebViewHandler列表
        ServiceLocator.getInstance().webViewManager.registerHandlers(webViewHandlers)
        // Handlers are registered before the WebView exists; the root is cast because the WebView
        // is added to it directly.
        rootViewGroup = view as ViewGroup
        setupWebView(rootViewGroup)
        // The error panel is already in the inflated layout, so the retry tap can be bound here.
        bindErrorRetry()
    }

    /**
     * Calls webView, so it does nothing until onViewCreated has created it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible asks the page to reload through the same bridge handler that onResume
        // uses.
        if (isVisibleToUser && ::webView.isInitialized) {
            webView.callHandler("web_reloadPage", "", NoOpVisibleCallback)
        }
    }

}
