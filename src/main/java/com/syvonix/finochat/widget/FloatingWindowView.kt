/*
 * Base for a view that is added straight to the WindowManager as a floating overlay window rather
 * than placed in a layout. At construction it fills the shared mWindowParams with a wrap-content,
 * non-focusable overlay window positioned below the status and action bars. It also installs a
 * touch listener that drags the window by rewriting x and y and calling updateViewLayout. The
 * listener returns true to consume a drag, so a click only goes through when the finger moved less
 * than 2 px. Subclasses add and remove the window themselves with mWindowManager and
 * mWindowParams.
 */
package com.syvonix.finochat.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.util.Log

open class FloatingWindowView(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(context, attrs, defStyleAttr) {

    protected var mWindowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    protected var mWindowParams: WindowManager.LayoutParams =
        WindowManager.LayoutParams()

    /**
     * Example with a 1080-px-wide screen at density 3, a 72 px status bar and a 168 px action bar:
     * x = 540 - 114 = 426 and y = 72 + 168 + 660 = 900.
     */
    private fun initWindowParams() {
        mWindowParams.gravity = Gravity.TOP or Gravity.LEFT // 窗口起始位置

        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        val outMetrics = DisplayMetrics()
        mWindowManager.defaultDisplay.getMetrics(outMetrics)
        mWindowParams.x = outMetrics.widthPixels / 2 - context.dip(38)
        mWindowParams.y = statusBarHeight + actionBarSize + context.dip(220)

        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT. Either way the app needs the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }

        mWindowParams.format = PixelFormat.RGBA_8888

        // A non-focusable window leaves key input with the windows behind it.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    }

    private val statusBarHeight: Int
        get() {
            var statusBarHeight = 0
            // Stays 0 when the platform resource is not found.
            val resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId)
            }
            Log.e("FloatingWindow", "statusBarHeight:" + statusBarHeight)
            return statusBarHeight
        }

    private val actionBarSize: Int
        get() {
            var actionbarSize = 0

            // Reads actionBarSize from the context's theme, defaulting to 0, and recycles the
            // TypedArray once the value is read.
            val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
            actionbarSize = typedArray.getDimension(0, 0F).toInt()
            typedArray.recycle()

            Log.e("FloatingWindow", "actionBarSize:" + actionbarSize)
            return actionbarSize
        }

    init {
        // This init block must come after the mWindowManager and mWindowParams initializers,
        // because Kotlin runs them in declaration order.
        initWindowParams()

        // These locals are captured by the listener, so their values carry from one touch event to
        // the next.
        var isClick = false
        var downX = 0
        var downY = 0
        var oldOffsetX = 0
        var oldOffsetY = 0
        this.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isClick = false
                    downX = event.rawX.toInt()
                    downY = event.rawY.toInt()
                    oldOffsetX = mWindowParams.x      // 偏移量
                    oldOffsetY = mWindowParams.y
                }

                MotionEvent.ACTION_MOVE -> {
                    isClick = true
                    // The window is moved by the finger's offset from the down point, added to the
                    // window position saved at down.
                    val tranX = event.rawX.toInt() - downX    // 移动的距离
                    val tranY = event.rawY.toInt() - downY
                    mWindowParams.x = oldOffsetX + tranX   // 移动后的位置
                    mWindowParams.y = oldOffsetY + tranY
                    mWindowManager.updateViewLayout(this, mWindowParams) // 刷新
                }
                MotionEvent.ACTION_UP -> {
                    val tranX = event.rawX.toInt() - downX    // 移动的距离
                    val tranY = event.rawY.toInt() - downY
                    // Example: lifting 1 px from the down point resets isClick, the listener
                    // returns false and the click goes through. After a 30 px drag it stays true
                    // and the event is consumed.
                    if (Math.abs(tranX) < 2 && Math.abs(tranY) < 2) {
                        isClick = false
                    }
                }
            }

            // Returning true consumes the event so View's own click handling never sees it;
            // ACTION_DOWN always returns false.
            isClick
        })
    }

    companion object
}
