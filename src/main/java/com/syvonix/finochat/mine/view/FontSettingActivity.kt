package com.syvonix.finochat.mine.view

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.Toolbar
import android.widget.SeekBar
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.AppSettings
import com.syvonix.finochat.repository.ThemeKit

/**
 * Font size picker: one step of the bar for each of ThemeKit's font styles. A new step is stored
 * in AppSettings, this screen is recreated with it and "THEME_CHANGED" tells the screens behind.
 */
class FontSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finomine_activity_font_setting)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.finomine_font_setting))

        val seekBar = findViewById<CustomSeekBar>(R.id.seekBar)
        seekBar.max = ThemeKit.INSTANCE.getFontStyles().size - 1
        seekBar.progress = AppSettings.INSTANCE.getFontStyle()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (progress == AppSettings.INSTANCE.getFontStyle()) return
                AppSettings.INSTANCE.setFontStyle(progress)
                recreate()
                LocalBroadcastManager.getInstance(this@FontSettingActivity).sendBroadcast(Intent("THEME_CHANGED"))
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }
}
