/*
 * Shows a screenshot thumbnail in a floating overlay window, using the window parameters and drag
 * handling from FloatingWindowView. Tapping it opens the feedback web page with the image path
 * attached and removes the window. Otherwise a two-second timer removes it. dismiss is shared by
 * both paths and cancels the pending timer.
 */
package com.syvonix.finochat.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceLocator
import java.io.File
import java.util.concurrent.TimeUnit

class FeedbackFloatingView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FloatingWindowView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Inflated without attaching (false), so the content is added only when showFeedbackImage
     * runs.
     */
    private val contentView = layoutInflater.inflate(
            R.layout.fc_view_floating_feedback_window,
            this, false)
    private val imageView = contentView.findViewById<View>(R.id.img) as ImageView
    private val images = mutableListOf<kotlin.String>()
    private var dismissDisposable: io.reactivex.disposables.Disposable? = null

    fun dismiss() {
        // Disposing first stops a pending auto-dismiss from running after the window has already
        // been removed.
        dismissDisposable?.dispose()
        mWindowManager.removeView(this)
        removeAllViews()
    }

    fun showFeedbackImage(path: kotlin.String?) {
        // A null path shows nothing and starts no timer.
        if (path == null) {
            return
        }
        images.add(path)
        Glide.with(context.applicationContext).load(File(path)).into(imageView)
        setOnClickListener {
            ServiceLocator.getInstance().options.let {
                // The feedback URL is built from the configured API base URL and asks for a
                // screenshot to be included.
                val feedbackUrl = "${it.apiURLTrimmed}/webapps/pages/feedbacks/create?withScreenShot=true"
                WebViewActivity.startFeedback(context, feedbackUrl, path)
            }
            dismiss()
        }
        addView(contentView)
        // Adds this view as its own window using the parameters prepared by FloatingWindowView.
        mWindowManager.addView(this, mWindowParams)

        // Emits once after 2 seconds on the computation scheduler and calls dismiss on the main
        // thread, where window changes must happen.
        dismissDisposable = io.reactivex.Observable.just(0)
                .delay(2, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    dismiss()
                }
    }
}
