/*
 * Base view for a draggable overlay window. The init block fetches the WindowManager, builds the
 * window parameters through the overridable initWindowParams, and installs a touch listener that
 * moves the window with the finger. A release near the press point is pushed into touchSubject as
 * a tap. Once bindCall has stored a call, subscribeTouches throttles those taps and asks the bound
 * call to start its call activity. show and hide switch visibility and clickability together.
 */
package com.syvonix.finovideochat.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.syvonix.finochat.util.setVisible
import com.syvonix.finovideochat.model.IFinCall
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log
import java.util.concurrent.TimeUnit
import kotlin.math.abs

open class FloatingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * These window parameters are changed in place by the drag handler and by initWindowParams,
     * and windowParams exposes this same live object rather than a snapshot.
     */
    protected var mWindowParams: WindowManager.LayoutParams = WindowManager.LayoutParams()

    val windowParams: WindowManager.LayoutParams
        get() = mWindowParams

    protected var mWindowManager: WindowManager

    /**
     * mWindowManager must be assigned before initWindowParams runs, because subclass overrides
     * read it.
     */
    init {
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        initWindowParams()

        // Press point and previous point in raw screen pixels, shared by the listener's calls
        // through its closure.
        var downX = 0
        var downY = 0
        var lastX = 0
        var lastY = 0

        this.setOnTouchListener(object : OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                var handled = true
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.rawX.toInt()
                        downY = event.rawY.toInt()
                        lastX = downX
                        lastY = downY
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Each move shifts the window by the delta since the previous event, not
                        // since the press: rawX going from 200 to 215 adds 15 to x.
                        mWindowParams.x = mWindowParams.x + (event.rawX.toInt() - lastX)
                        mWindowParams.y = mWindowParams.y + (event.rawY.toInt() - lastY)
                        // updateViewLayout only works once this view has been added to the
                        // WindowManager.
                        mWindowManager.updateViewLayout(this@FloatingLayout, mWindowParams)
                        lastX = event.rawX.toInt()
                        lastY = event.rawY.toInt()
                    }

                    MotionEvent.ACTION_UP -> {
                        // A release close to the press point counts as a tap
                        if (abs(event.rawX.toInt() - downX) < 5 && abs(event.rawY.toInt() - downY) < 5) {
                            touchSubject.onNext(true)
                        }
                    }
                }
                // Every event is consumed, including ACTION_DOWN, so the following move and up
                // events keep arriving here.
                return handled
            }
        })
    }

    open fun reset() {
        setVisible(this, false)
    }

    @get:JvmName("getCall\$finovideochat_release")
    internal var call: IFinCall? = null

    /**
     * With START or TOP gravity, x and y are offsets from the top-left corner, so the window
     * starts at the left edge, 100 pixels down.
     */
    open fun initWindowParams() {
        mWindowParams.gravity = Gravity.START or Gravity.TOP
        mWindowParams.x = 0
        mWindowParams.y = 100

        // API 26 and later require TYPE_APPLICATION_OVERLAY for overlay windows. Older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        mWindowParams.format = PixelFormat.RGBA_8888
        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind this overlay.
        mWindowParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Each call here subscribes to the tap stream again, replacing the previous subscription, so
     * only the latest binding receives taps.
     */
    open fun bindCall(call: IFinCall?) {
        this.call = call
        Log.d("video", "init call :" + call?.mode)
        subscribeTouches()
    }

    private var touchDisposable: Disposable? = null

    @SuppressLint("CheckResult")
    private fun subscribeTouches() {
        touchDisposable?.dispose()
        // Taps are throttled so the call screen is opened at most once every two seconds
        touchDisposable = touchSubject.bindToLifecycle(this)
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .subscribe(TouchNextHandler(), TouchErrorHandler, TouchCompleteHandler)
    }

    /**
     * call is read at each tap, so a tap after bindCall(null) does nothing.
     */
    private inner class TouchNextHandler : Consumer<Boolean> {
        override fun accept(t: Boolean) {
            Log.d("video", "touchSubject onNext")
            call?.startCallActivity()
        }
    }

    private object TouchErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("video", "touchSubject onError: ${t.localizedMessage}")
        }
    }

    private object TouchCompleteHandler : Action {
        override fun run() {
            Log.d("video", "touchSubject onComplete")
        }
    }

    /**
     * A PublishSubject delivers only later emissions, so taps made before the first bindCall are
     * lost.
     */
    private val touchSubject: PublishSubject<Boolean> = PublishSubject.create()

    open fun show() {
        setVisible(this, true)
        // Clickability follows visibility, so a hidden window is not clickable.
        isClickable = true
    }

    open fun hide() {
        setVisible(this, false)
        isClickable = false
    }
}
