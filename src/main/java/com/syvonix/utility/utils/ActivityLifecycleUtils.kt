package com.syvonix.utility.utils

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.inputmethod.InputMethodManager

/**
 * Housekeeping that screens run at lifecycle points: keyboard, toolbar, fragments.
 */
object ActivityLifecycleUtils {

    /**
     * Runs on every back press: closes the soft keyboard the screen has open, so it does not stay
     * up over the screen that comes back.
     */
    @JvmStatic
    fun handleBackPressed(activity: Activity) {
        hideSoftInput(activity)
    }

    /** Closes the soft keyboard of the focused view of the activity, if any. */
    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        val focus = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /** Makes the toolbar with the given id the action bar and lets the block set it up. */
    @JvmStatic
    fun setupToolbar(activity: AppCompatActivity, toolbarId: Int, block: ActionBar.() -> Unit) {
        activity.setSupportActionBar(activity.findViewById<Toolbar>(toolbarId))
        activity.supportActionBar?.block()
    }

    /** Adds the fragment into the container with the given id. */
    @JvmStatic
    fun addFragment(activity: AppCompatActivity, containerId: Int, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .add(containerId, fragment)
            .commit()
    }
}
