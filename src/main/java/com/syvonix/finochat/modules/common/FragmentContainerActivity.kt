/*
 * Hosts a single fragment inside a toolbar screen, picking it either by fragment class name or by
 * an ARouter path passed in the launching intent. The companion starters put the identifier, an
 * optional title and an optional argument bundle into extras. onCreate sets up the toolbar and
 * applies the title. It calls initFragment only when no fragment tagged with the identifier is
 * already attached. initFragment adds the result of createFragment, which subclasses may override,
 * tagged with the class name or, failing that, the router path.
 */
package com.syvonix.finochat.modules.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdkcommon.R

/**
 * 用于承载 Fragments
 */
open class FragmentContainerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"
        private const val EXTRA_ROUTER = "fragmentRouter"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_ARGS = "args"

        /**
         * Class-name variant: the intent carries no router extra, so createFragment resolves the
         * fragment through Fragment.instantiate.
         */
        fun startFragment(context: Context, fragment: String, title: String? = null, args: Bundle? = null) {
            context.startActivity(
                Intent(context, FragmentContainerActivity::class.java)
                    .putExtra(EXTRA_FRAGMENT, fragment)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_ARGS, args)
            )
        }

        fun startFragmentByRouter(context: Context, fragmentRouter: String, title: String? = null, args: Bundle? = null) {
            context.startActivity(
                Intent(context, FragmentContainerActivity::class.java)
                    .putExtra(EXTRA_ROUTER, fragmentRouter)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_ARGS, args)
            )
        }
    }

    /**
     * Read from the intent on every access; wherever both are used as the tag, the class name wins
     * over the router path.
     */
    protected val fragmentName: String? get() = intent.getStringExtra(EXTRA_FRAGMENT)
    protected val fragmentRouter: String? get() = intent.getStringExtra(EXTRA_ROUTER)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_fragment_container)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }

        // After recreation the fragment manager restores the earlier fragment under the same tag,
        // so this check keeps a second copy from being stacked in the container.
        if (supportFragmentManager.findFragmentByTag(fragmentName ?: fragmentRouter) == null) {
            initFragment(savedInstanceState)
        }
    }

    open fun initFragment(savedInstanceState: Bundle?) {
        supportFragmentManager.beginTransaction()
                .add(
                        R.id.fragmentContainer,
                        createFragment(savedInstanceState, intent.getBundleExtra(EXTRA_ARGS)),
                        fragmentName ?: fragmentRouter
                )
                .commit()
    }

    open fun createFragment(savedInstanceState: Bundle?, args: Bundle?): Fragment {
        var result: Fragment? = null
        val className = fragmentName
        if (className != null) {
            result = Fragment.instantiate(this, className, args)
        }

        if (result == null) {
            result = ARouter.getInstance().build(fragmentRouter).with(args).navigation() as Fragment
        }

        return result
    }
}
