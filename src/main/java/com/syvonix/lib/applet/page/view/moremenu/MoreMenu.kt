/*
 * Shows a pop-down menu overlay whose item list is rebuilt each time it opens, with a sliding
 * content panel and a background that fades between transparent and a dim grey. Opening runs
 * toggle, then show, then populateMenu, which asks the listener, the activity's AIDL server and
 * the page which items apply. Only when the page answers the share check are the items handed to
 * the adapter and the view made visible and animated. Tapping an item goes through the adapter
 * callback to onMenuItemSelected, which closes the menu and acts by item id. setMoreMenuListener
 * must run before the first open, since populateMenu reads the listener.
 */
package com.syvonix.lib.applet.page.view.moremenu

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.ipc.IApiCallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.google.gson.JsonObject
import com.tencent.smtt.sdk.ValueCallback
import org.jetbrains.anko.alert
import org.jetbrains.anko.runOnUiThread

class MoreMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created on first access from initViews; each tapped item is passed back through this lambda
     * to onMenuItemSelected.
     */
    private val menuAdapter: MoreMenuAdapter by lazy {
        MoreMenuAdapter(context) {
            onMenuItemSelected(it)
        }
    }

    /**
     * End colour of the background fade; the fade starts from 0, which is fully transparent ARGB.
     */
    private val backgroundColor: Int by lazy {
        ContextCompat.getColor(context, R.color.color_99969696)
    }
    private lateinit var showAnimation: Animation
    private lateinit var hideAnimation: Animation
    private lateinit var bgValueAnimator: ValueAnimator
    /**
     * Set only by setMoreMenuListener; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var moreMenuListener: MoreMenuListener

    /**
     * Supplies the app id for the collect calls, whether to offer back-to-home, and the share type
     * sent with the page event; onResult receives the event flag and a JSON string with title and
     * image.
     */
    interface MoreMenuListener {
        fun getAppId(): String

        fun canGoBackToHome(): Boolean

        fun getShareType(): Int

        fun onResult(event: Boolean, param: String)
    }

    /**
     * initViews runs first so the view starts GONE, which makes the first toggle take the show
     * branch.
     */
    init {
        initViews()
        initAnimations()
    }

    /**
     * Worked order: with back-to-home allowed and the page answering "true", forward is inserted
     * at index 0 ahead of back-to-home, so forward ends up first and about is added after collect
     * or uncollect.
     */
    private fun populateMenu(onComplete: () -> Unit) {
        val menus = arrayListOf<MoreMenuItem>()
        if (moreMenuListener.canGoBackToHome()) {
            menus.add(MoreMenuItem(R.id.fin_applet_more_menu_item_back_to_home, R.drawable.fin_applet_more_menu_item_back_to_home, context.getString(R.string.fin_applet_more_menu_back_to_home)))
        }
        (context as FinAppHomeActivity).invokeAidlServerApi("isMyApplet") {
            // Whether the app is already collected decides which of the collect and uncollect
            // items is offered, so the menu only ever shows one of them.
            val contains = it.isMyApplet(moreMenuListener.getAppId())
            menus.run {
                if (contains) {
                    add(MoreMenuItem(R.id.fin_applet_more_menu_item_cancel_collect, R.drawable.fin_applet_more_menu_item_uncollect, context.getString(R.string.fin_applet_more_menu_cancel_collect)))
                } else {
                    add(MoreMenuItem(R.id.fin_applet_more_menu_item_collect, R.drawable.fin_applet_more_menu_item_collect, context.getString(R.string.fin_applet_more_menu_collect)))
                }
            }
        }
        // A null appInfo leaves an empty description in the about label instead of failing.
        val appInfo = (context as FinAppHomeActivity).getAppInfo()
        menus.add(MoreMenuItem(R.id.fin_applet_more_menu_item_about, R.drawable.fin_applet_more_menu_item_info, context.getString(R.string.fin_applet_more_menu_about_info, appInfo?.appDescription ?: "")))
        // Runs before forward is inserted at index 0, so the item without a divider stays the
        // about item at the end.
        if (menus.isNotEmpty()) {
            menus.last().isShowBottomDivider = false
        }
        (context as FinAppHomeActivity).invokePageEvent("onShareAppMessage", "{\"isCheck\":true}", moreMenuListener.getShareType(), object : ValueCallback<String> {
            override fun onReceiveValue(s: String?) {
                // The forward item is only offered when the page answers "true"
                if ("true" == s) {
                    menus.add(0, MoreMenuItem(R.id.fin_applet_more_menu_item_forward, R.drawable.fin_applet_more_menu_item_forward, context.getString(R.string.fin_applet_more_menu_forward)))
                }
                menuAdapter.setMenus(menus)
                onComplete()
            }
        })
    }

    private fun onMenuItemSelected(item: MoreMenuItem) {
        // The menu is open when an item is tapped, so this hides it unless an animation is still
        // running.
        toggle()
        when (item.id) {
            R.id.fin_applet_more_menu_item_back_to_home -> {
                (context as FinAppHomeActivity).backToHome()
            }
            R.id.fin_applet_more_menu_item_collect -> {
                (context as FinAppHomeActivity).invokeAidlServerApi("addMyApplet") {
                    // notifyComplete is reported as the error case and notifyResult as success;
                    // notifyCancel reports nothing. Both reports pass false as the event flag.
                    it.addMyApplet(moreMenuListener.getAppId(), object : IApiCallback.ApiCallbackStub() {
                        override fun notifyCancel() {
                        }

                        override fun notifyComplete() {
                            val jsonObject = JsonObject().apply {
                                addProperty("title", "收藏失败")
                                addProperty("image", "error")
                            }
                            runListenerOnUiThread(false, jsonObject.toString())
                        }

                        override fun notifyResult(result: String?) {
                            val jsonObject = JsonObject().apply {
                                addProperty("title", "已收藏")
                                addProperty("image", "success")
                            }
                            runListenerOnUiThread(false, jsonObject.toString())
                        }

                    })
                }
            }
            R.id.fin_applet_more_menu_item_cancel_collect -> {
                (context as FinAppHomeActivity).invokeAidlServerApi("removeMyApplet") {
                    // Same reporting pattern as collect: notifyComplete gives the "error" image,
                    // notifyResult gives the "success" image, and cancel stays silent.
                    it.removeMyApplet(moreMenuListener.getAppId(), object : IApiCallback.ApiCallbackStub() {
                        override fun notifyCancel() {
                        }

                        override fun notifyComplete() {
                            val jsonObject = JsonObject().apply {
                                addProperty("title", "取消收藏失败")
                                addProperty("image", "error")
                            }
                            runListenerOnUiThread(false, jsonObject.toString())
                        }

                        override fun notifyResult(result: String?) {
                            val jsonObject = JsonObject().apply {
                                addProperty("title", "已取消收藏")
                                addProperty("image", "success")
                            }
                            runListenerOnUiThread(false, jsonObject.toString())
                        }

                    })
                }
            }
            R.id.fin_applet_more_menu_item_forward -> {
                (context as FinAppHomeActivity).invokePageEvent("onShareAppMessage", "{\"isCheck\":false}", moreMenuListener.getShareType(), null)
            }
            R.id.fin_applet_more_menu_item_about -> {
                val appInfo = (context as FinAppHomeActivity).getAppInfo()
                // The message puts the version code on the first line and the version on the
                // second, with the description as the title.
                context.alert(
                    "版本号：${appInfo?.appVersionCode}\n${appInfo?.appVersion
                        ?: ""}",
                    title = appInfo?.appDescription ?: ""
                ) {
                    positiveButton("确定") {}
                }.show()
            }
        }
    }

    /**
     * The listener is always run on the UI thread, whatever thread delivers the AIDL result.
     */
    private fun runListenerOnUiThread(event: Boolean, param: String) {
        context.runOnUiThread {
            moreMenuListener.onResult(event, param)
        }
    }

    private lateinit var contentLayout: RelativeLayout
    private fun initViews() {
        // The layout is inflated into this view, so taps on the area around the content panel hit
        // this view's own click listener and close the menu.
        val rootView = View.inflate(context, R.layout.fin_applet_more_menu, this)
        contentLayout = rootView.findViewById<RelativeLayout>(R.id.rlContent)
        rootView.findViewById<RecyclerView>(R.id.rvMenus).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = menuAdapter
        }
        rootView.findViewById<ImageView>(R.id.ivPullUp).setOnClickListener {
            toggle()
        }
        setOnClickListener {
            toggle()
        }
        visibility = View.GONE
    }

    /**
     * true from an animation's start until its end; while it is true, toggle ignores every call.
     */
    private var isAnimating = false
    private fun initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.fin_applet_more_menu_content_enter)
        showAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationStart(animation: Animation?) {
                isAnimating = true
            }
        })
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.fin_applet_more_menu_content_exit)
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                // Hiding only becomes GONE here, after the exit animation ends, so toggle keeps
                // treating the menu as open until then.
                visibility = View.GONE
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationStart(animation: Animation?) {
                isAnimating = true
            }

        })
        // The fade goes from transparent to backgroundColor over 300 ms when showing; reverse()
        // plays it back to transparent when hiding.
        bgValueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), 0, backgroundColor)
        bgValueAnimator.addUpdateListener {
            setBackgroundColor(it.animatedValue as Int)
        }
        bgValueAnimator.duration = 300L
    }

    private fun show() {
        // Visibility and both animations wait for populateMenu's completion callback, so an empty
        // or stale list is never shown.
        populateMenu {
            visibility = View.VISIBLE
            contentLayout.startAnimation(showAnimation)
            bgValueAnimator.start()
        }
    }

    private fun hide() {
        contentLayout.startAnimation(hideAnimation)
        bgValueAnimator.reverse()
    }

    fun toggle() {
        if (isAnimating) {
            return
        }
        // Visibility alone decides the direction: anything other than VISIBLE (GONE here) opens,
        // VISIBLE closes.
        if (visibility != View.VISIBLE) {
            show()
        } else {
            hide()
        }
    }

    fun setMoreMenuListener(moreMenuListener: MoreMenuListener) {
        this.moreMenuListener = moreMenuListener
    }

    companion object

}
