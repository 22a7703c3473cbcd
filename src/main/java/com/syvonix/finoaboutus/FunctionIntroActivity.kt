/*
 * Shows a screen with the shared toolbar and one bundled illustration, which Glide loads as a
 * bitmap and fades into place.
 */
package com.syvonix.finoaboutus

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.syvonix.finochat.modules.base.BaseActivity

class FunctionIntroActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_ic_activity_function_intro)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        val img = findViewById<ImageView>(R.id.img)
        // Glide.with(this) ties the load to this activity, so the request is paused or cleared as
        // the activity stops or is destroyed.
        Glide.with(this)
            .asBitmap()
            .transition(BitmapTransitionOptions.withCrossFade())
            .load(R.drawable.about_us_function)
            .into(img)
    }
}
