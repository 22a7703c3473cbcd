/*
 * Serves as a base activity that sets up the toolbar, offers LiveData observe helpers, sends back
 * presses to visible DisposableFragments first, and can wrap the screen in a swipe-to-close
 * layout. onCreate locks portrait orientation, inflates the swipe layout when swipeback is true,
 * creates the stop and destroy disposers, and then checks for a session. With no session, and when
 * the settings ask for it, the activity starts the app's launch intent and finishes. Otherwise it
 * applies the theme. onPostCreate then attaches the swipe layout to the activity, after subclasses
 * have set their content.
 */
package com.syvonix.finochat.modules.base

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.ActivityTranslucency
import com.syvonix.utility.utils.ActivityLifecycleUtils
import io.sellmair.disposer.Disposer
import io.sellmair.disposer.onDestroy
import io.sellmair.disposer.onStop
import me.imid.swipebacklayout.lib.SwipeBackLayout
import org.gallarel.androidsdk.util.Log

open class BaseActivity : com.trello.rxlifecycle2.components.support.RxAppCompatActivity() {
    private var mSwipeBackLayout: SwipeBackLayout? = null

    /**
     * onCreate reads this flag, so a subclass has to set it before super.onCreate runs for the
     * swipe layout to be skipped.
     */
    var swipeback = true

    /**
     * Sets the toolbar with the given id as the action bar and applies the title.
     *
     * @param toolbarResId the toolbar resource Id
     */
    fun initToolBar(toolbarResId: Int, title: String?) {
        initToolBar(findViewById<Toolbar>(toolbarResId), title)
    }

    fun initToolBar(toolbarResId: Int, titleRes: Int) {
        setSupportActionBar(findViewById(toolbarResId))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(titleRes)
    }

    fun initToolBar(toolbar: Toolbar, title: String? = null) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title?.let { supportActionBar?.setTitle(it) }
    }

    /**
     * Goes back to the launcher when no session exists and the options ask for it,
     * otherwise applies the theme.
     */
    private fun toLauncher() {
        val nullSessionToLauncher = ServiceLocator.getInstance().options.settings.nullSessionToLauncher
        // Any exception during the session lookup is treated the same as having no session.
        var sessionIsNull = true
        try {
            if (ServiceLocator.getInstance().sessionManager.getCurrentSession() != null) {
                sessionIsNull = false
            }
        } catch (e: Exception) {
        }
        val shouldToLauncher = nullSessionToLauncher && sessionIsNull
        if (shouldToLauncher) {
            Log.e(LOG_TAG, "Null session found when starting activity.")

            val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
            if (null == launchIntent) {
                Log.e(LOG_TAG, "No launcher intent found when Session is null.")
            } else {
                Log.e(LOG_TAG, "Launcher intent found when Session is null, starting.")
                startActivity(launchIntent)
            }
            // The activity finishes even when no launch intent exists, and the theme is applied
            // only on the branch where it stays open.
            finish()
        } else {
            ThemeKit.INSTANCE.apply(this)
        }
    }

    // Falls back to the swipe-back layout when the view is not found in the content.
    override fun <T : View> findViewById(id: Int): T {
        val v = super.findViewById<T>(id) ?: return mSwipeBackLayout?.findViewById<View>(id) as T
        return v
    }

    open fun getSwipeBackLayout(): SwipeBackLayout? {
        return mSwipeBackLayout
    }

    fun <T> LiveData<T>.observe(block: (T) -> Unit) {
        // The block gets a non-null value, and a null emission throws here; observeOpt passes
        // nulls through instead.
        this.observe(this@BaseActivity, Observer<T> { block(it!!) })
    }

    @JvmName("observeLiveData")
    fun <T> observe(liveData: LiveData<T>, block: (T) -> Unit) = liveData.observe(block)

    fun <T> LiveData<T>.observeOpt(block: (T?) -> Unit) {
        this.observe(this@BaseActivity, Observer<T> { block(it) })
    }

    override fun onBackPressed() {
        // firstOrNull stops at the first visible DisposableFragment whose onBackPressed returns
        // true, so at most one fragment consumes the press.
        val handled = supportFragmentManager.fragments.filter {
            it.isVisible && it is DisposableFragment
        }.firstOrNull {
            (it as DisposableFragment).onBackPressed()
        }
        // This runs whether or not a fragment handled the press.
        ActivityLifecycleUtils.handleBackPressed(this)
        // The default back behavior runs only when no fragment consumed the press.
        handled ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is set before super.onCreate.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        if (this.swipeback) {
            //swipe support
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mSwipeBackLayout = layoutInflater.inflate(com.syvonix.finochat.sdkcommon.R.layout.swipeback_layout, null) as SwipeBackLayout
            mSwipeBackLayout?.addSwipeListener(object : SwipeBackLayout.SwipeListener {
                override fun onScrollOverThreshold() {
                }

                override fun onEdgeTouch(edgeFlag: Int) {
                    ActivityTranslucency.makeOpaque(this@BaseActivity)
                }

                override fun onScrollStateChange(state: Int, scrollPercent: Float) {
                }
            })
            getSwipeBackLayout()?.setEnableGesture(true)
            getSwipeBackLayout()?.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT)
        }
        // Both disposers are lateinit, so reading them before onCreate reaches this point throws.
        onStopDisposer = this.onStop
        onDestroyDisposer = this.onDestroy
        // This runs last, after the swipe layout and disposers exist, and may finish the activity
        // at once.
        toLauncher()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled by initToolBar goes through onBackPressed, so fragments get the
        // first chance to handle it.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The layout is attached here rather than in onCreate so that the content a subclass set
        // in its onCreate is already in place.
        mSwipeBackLayout?.attachToActivity(this)
    }

    open fun scrollToFinishActivity() {
        ActivityTranslucency.makeOpaque(this)
        mSwipeBackLayout?.scrollToFinishActivity()
    }

    open fun setSwipeBackEnable(enable: Boolean) {
        mSwipeBackLayout?.setEnableGesture(enable)
    }

    companion object {
        /**
         * This runs once, when the class is initialized, before any instance is created.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        private const val LOG_TAG = "BaseActivity"
    }

    lateinit var onDestroyDisposer: Disposer

    lateinit var onStopDisposer: Disposer
}
