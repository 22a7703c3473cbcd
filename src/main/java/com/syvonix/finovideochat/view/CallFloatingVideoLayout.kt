/*
 * Hosts one call video view in a floating overlay window. addCallView moves the view out of any
 * other parent and inserts it at index 0, filling the layout, reset hides the window and drops all
 * children, and initWindowParams sizes the window as a square.
 */
package com.syvonix.finovideochat.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import org.gallarel.androidsdk.util.Log

class CallFloatingVideoLayout(context: Context, attrs: AttributeSet) : FloatingLayout(context, attrs) {

    override fun reset() {
        super.reset()
        removeAllViews()
    }

    fun addCallView(view: View?) {

        if (null != view) {
            try {
                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                if (view.parent != null) {
                    // A view already in this layout is left as it is. One held by another parent
                    // is detached first, because Android refuses to add a view that already has a
                    // parent.
                    if (view.parent !== this@CallFloatingVideoLayout) {
                        (view.parent as ViewGroup).removeView(view)
                    } else {
                        return
                    }
                }

                // Index 0 places the video beneath any other children of this layout.
                this@CallFloatingVideoLayout.addView(view, 0, params)
            } catch (re: Exception) {
                Log.e("video", "CallFloatingLayout addCallView failed")
            }

        }
    }

    /**
     * This override runs from FloatingLayout's init block, before this subclass is fully
     * constructed, so it may only use inherited fields such as mWindowManager.
     */
    override fun initWindowParams() {
        super.initWindowParams()
        val dm = DisplayMetrics()
        mWindowManager.defaultDisplay.getMetrics(dm)
        // Both sides come from heightPixels, so the window is square: on a display 1920 pixels
        // high it is 320 by 320.
        mWindowParams.width = dm.heightPixels/6
        mWindowParams.height = dm.heightPixels/6
    }
}
