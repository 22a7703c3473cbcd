/*
 * ViewPager that lets the shown image or video page be dragged downward to dismiss it, shrinking
 * the page and fading the black window background as it moves. Touches are intercepted only while
 * the adapter is an ImageVideoViewerAdapter and a view has been set with setCurrentShowView; a
 * mostly vertical downward move of over 50 px switches from paging to dragging. On release, a fast
 * or long drag reports onClose through the EventCallback; otherwise the page animates back to the
 * down point and then reports onAnimationFinished. dragState, downX/downY and the velocity tracker
 * are shared between the touch handlers and the animation.
 */
package com.syvonix.finochatmessage.chat.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import com.nineoldandroids.view.ViewHelper
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochatmessage.chat.adapter.ImageVideoViewerAdapter

class DragViewPager : ViewPager, View.OnClickListener {
    //界面是静止，竖直方向拉动状态，移走回原位的状态
    private var dragState = 0
    // ViewPager 的滚动状态
    private var savedState = 0

    /**
     * Reads the screen height used for thresholds and scaling, paints the window black and starts
     * tracking the scroll state; the attrs constructor does the same.
     */
    constructor(context: Context) : super(context) {
        screenHeight = context.resources.displayMetrics.heightPixels
        setWindowBackground(Color.BLACK)
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                savedState = state
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        screenHeight = context.resources.displayMetrics.heightPixels
        setWindowBackground(Color.BLACK)
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                savedState = state
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    /**
     * Raw screen coordinates where the gesture went down; moves are measured from here and the
     * snap-back returns here.
     */
    private var downX = 0f
    private var downY = 0f

    private var currentShowView: View? = null
    private var velocityTracker: VelocityTracker? = null
    private var eventCallback:EventCallback? = null

    private var screenHeight: Int = 0

    /**
     * Animates along the straight line from the release point back to the down point, driving the
     * axis that differs and deriving the other linearly; e.g. from (100, 400) back to (80, 200),
     * when y reaches 300 x is (300-200)/(400-200)*20+80 = 90. If both coordinates already match,
     * onClose is reported instead.
     */
    private fun animateBack(currentX: Float, currentY: Float, animateFinishBackX: Float, animateFinishBackY: Float) {
        // State 2 makes both touch handlers ignore input until the animation ends.
        dragState = 2
        when {
            currentY != animateFinishBackY -> {
                val animator = ValueAnimator.ofFloat(currentY, animateFinishBackY)
                animator.duration = 300
                animator.addUpdateListener { animation ->
                    val y = animation.animatedValue as Float
                    val x = (y - animateFinishBackY) / (currentY - animateFinishBackY) * (currentX - animateFinishBackX) + animateFinishBackX
                    moveView(x, y, animateFinishBackX, animateFinishBackY)
                    // On the last frame the origin and drag state are cleared so the next touch
                    // starts fresh.
                    if (animation.animatedFraction >= 1f) {
                        downY = 0f;  downX = 0f
                        dragState = 0
                        eventCallback?.onAnimationFinished()
                    }
                }
                animator
            }
            currentX != animateFinishBackX -> {
                val animator = ValueAnimator.ofFloat(currentX, animateFinishBackX)
                animator.duration = 300
                animator.addUpdateListener { animation ->
                    val x = animation.animatedValue as Float
                    val y = (x- animateFinishBackX)/(currentX - animateFinishBackX) * (currentY - animateFinishBackY) + animateFinishBackY
                    moveView(x, y, animateFinishBackX, animateFinishBackY)
                    if(animation.animatedFraction >= 1f) {
                        downY = 0f;  downX = 0f
                        dragState = 0
                        eventCallback?.onAnimationFinished()
                    }
                }
                animator
            }
            else -> {
                eventCallback?.onClose()
                return
            }
        }.apply {
            start()
        }
    }

    /**
     * Lazily obtains a tracker; consumeYVelocity recycles and nulls it, so each drag gets a fresh
     * one.
     */
    private fun trackVelocity(e: MotionEvent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker!!.addMovement(e)
    }

    /**
     * Offsets the shown view by the finger's distance from the down point. Only a downward offset
     * shrinks and fades: with screenHeight 2000 and offset 500, scale is 1-500/2000 = 0.75 and
     * alpha is 1-500/1000 = 0.5, so the background becomes half-transparent black; moving up keeps
     * both at 1.
     */
    private fun moveView(x: Float, y: Float, initX: Float, initY: Float) {
        if (null == currentShowView) return
        // onDragStart fires once per drag, on the first move from state 0.
        if (dragState == 0) { // 开始移动图片时候的操作
            eventCallback?.onDragStart()
            dragState = 1
        }

        val positionOffsetX = x - initX
        val positionOffsetY = y - initY

        var scalePercent = 1f
        var alphaPercent = 1f

        if (positionOffsetY > 0) {
            scalePercent = 1 - Math.abs(positionOffsetY) / screenHeight
            alphaPercent = 1 - Math.abs(positionOffsetY) / (screenHeight / 2)
        }

        ViewHelper.setTranslationX(currentShowView!!, positionOffsetX)
        ViewHelper.setTranslationY(currentShowView!!, positionOffsetY)

        scaleView(scalePercent)
        AppLogger.logger.logInfo("DragViewPager", "moveView alphaPercent : $alphaPercent")
        setWindowBackground(alphaToColor(alphaPercent))
    }

    /**
     * Clamped to 0.3..1, so the page never shrinks below 30 percent however far it is dragged.
     */
    private fun scaleView(percent: Float) {
        val s = Math.min(Math.max(percent, 0.3f), 1f)
        ViewHelper.setScaleX(currentShowView!!, s)
        ViewHelper.setScaleY(currentShowView!!, s)
    }

    /**
     * Maps alpha clamped to 0..1 onto black with that opacity; 0.5 gives 127 after truncation.
     */
    private fun alphaToColor(alpha: Float): Int {
        return Color.argb((Math.min(1.0f, Math.max(0f, alpha)) * 255).toInt(), 0, 0, 0)
    }

    /**
     * Paints the hosting Activity's decor view, falling back to this view's root when the context
     * is not an Activity.
     */
    private fun setWindowBackground(color: Int) {
        (context as? Activity)?.window?.decorView?.setBackgroundColor(color)
                ?: rootView.setBackgroundColor(color)
    }

    /**
     * Returns vertical velocity in pixels per second and releases the tracker, so it yields a
     * value once per gesture and 0 when nothing was tracked.
     */
    private fun consumeYVelocity(): Float {
        return if (velocityTracker != null) {
            velocityTracker?.computeCurrentVelocity(1000)
            val y = velocityTracker?.yVelocity ?: 0f
            resetVelocityTracker()
            y
        } else {
            0f
        }
    }


    private fun resetVelocityTracker() {
        velocityTracker?.clear()
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * Tapping the shown view, registered in setCurrentShowView, closes the viewer.
     */
    override fun onClick(v: View) {
        eventCallback?.onClose()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While snapping back, every event is taken from the children so nothing reacts
        // mid-animation.
        if(dragState == 2) return true
        if (adapter is ImageVideoViewerAdapter)
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {

                    AppLogger.logger.logInfo("DragViewPager", "onInterceptTouchEvent:ACTION_DOWN")
                    downX = ev.rawX
                    downY = ev.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    AppLogger.logger.logInfo("DragViewPager", "onInterceptTouchEvent:ACTION_MOVE")
                    // Steal the gesture only when it has moved at most 50 px sideways and more
                    // than 50 px down from the down point.
                    if(null != currentShowView &&
                            (Math.abs(ev.rawX - downX)).toInt() <= 50 && (ev.rawY - downY).toInt() > 50) {

                        return true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    AppLogger.logger.logInfo("DragViewPager", "onInterceptTouchEvent:ACTION_UP")
                }
            }
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false during the snap-back ignores the rest of that gesture.
        if(dragState == 2)return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX; downY = ev.rawY
                trackVelocity(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                trackVelocity(ev)
                // Once dragging, the view keeps following the finger even back above the 50 px
                // threshold; shorter moves go to normal paging.
                if((ev.rawY - downY).toInt() > 50 || dragState == 1){
                    // If horizontal paging is already dragging, control falls through to the
                    // ViewPager handler at the end.
                    if (savedState != ViewPager.SCROLL_STATE_DRAGGING && ((ev.rawY - downY).toInt() > 50 || dragState == 1)) {
                        moveView(ev.rawX, ev.rawY, downX, downY)
                        return true
                    }
                } else  return super.onTouchEvent(ev)

            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> if (dragState == 1) {
                val currentX = ev.rawX
                val currentY = ev.rawY

                val animateFinishBackX = downX
                val animateFinishBackY = downY

                // Closes on a downward fling of at least 1200 px/s or a displacement over a
                // quarter screen either way; with screenHeight 2000 that is beyond 500 px.
                // Anything less snaps back.
                val yV = consumeYVelocity()
                if (yV >= 1200 || Math.abs(currentY - animateFinishBackY) > screenHeight / 4) {
                    eventCallback?.onClose()
                } else {
                    animateBack(currentX, currentY, animateFinishBackX, animateFinishBackY)
                }
            }

        }


        return super.onTouchEvent(ev)
    }

    /**
     * Must be called with the page's view before dragging works; it also makes a tap on that view
     * close the viewer.
     */
    fun setCurrentShowView(currentShowView: View) {
        this.currentShowView = currentShowView
        this.currentShowView?.setOnClickListener(this)
    }

    fun setEventCallback(iAnimClose: EventCallback) {
        this.eventCallback = iAnimClose
    }

    /**
     * Hosts receive onDragStart once per drag, onClose to dismiss, and onAnimationFinished after a
     * snap-back completes.
     */
    interface EventCallback {
        fun onDragStart()
        fun onClose()
        fun onAnimationFinished()
    }

    companion object
}
