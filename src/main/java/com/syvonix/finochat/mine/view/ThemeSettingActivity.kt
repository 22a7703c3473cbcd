/*
 * Lists the keys of ThemeKit's theme map in a RecyclerView and marks the current one with a tinted
 * check drawable. The activity's currentTheme field is the shared state: ThemeItemBinder reads it
 * for each row, and ThemeSelectListener replaces it. When the listener runs, it saves the key,
 * recreates the activity and broadcasts "THEME_CHANGED" 500 ms later. The row view, holder, binder
 * and listener are small function classes handed to MultiTypeAdapter.registerType.
 */
package com.syvonix.finochat.mine.view

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.repository.AppSettings
import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finochat.util.setPaddingAll
import com.syvonix.finochat.util.tintDrawable
import com.syvonix.utility.utils.attrColor
import org.jetbrains.anko.dip

class ThemeSettingActivity : BaseActivity() {

    /**
     * Set once when the instance is constructed, so the instance that recreate() builds starts
     * again from ThemeKit.getCurrentTheme().
     */
    private var currentTheme = ThemeKit.INSTANCE.getCurrentTheme()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fc_theme_setting)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The adapter is registered before being attached and before items are added, so the first
        // bind already has the row type.
        findViewById<RecyclerView>(R.id.rvThemes).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(createListDivider(context))

            val themeAdapter = MultiTypeAdapter<String>()
            themeAdapter.registerType(
                ThemeViewCreator(this@ThemeSettingActivity),
                ThemeViewHolderFactory,
                ThemeItemBinder(this@ThemeSettingActivity),
                null,
                ThemeSelectListener(themeAdapter, this, this@ThemeSettingActivity),
                { true }
            )
            adapter = themeAdapter

            // Each row is one map key, in the map's iteration order; the key is both the label and
            // the value compared with currentTheme.
            themeAdapter.addItems(ThemeKit.INSTANCE.getThemeMap().keys.toList())
        }
    }

    private class ThemeViewCreator(private val activity: ThemeSettingActivity) : (ViewGroup) -> TextView {
        override fun invoke(parent: ViewGroup): TextView {
            return TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                background = ContextCompat.getDrawable(activity, R.drawable.selector_bg_white)!!
                setPaddingAll(dip(16))
                setTextColor(ContextCompat.getColor(activity, android.R.color.black))
                textSize = 17f
            }
        }
    }

    private class ThemeViewHolder(view: View) : MultiTypeAdapter.SimpleViewHolder(view) {
        val textView: TextView = itemView as TextView
    }

    private object ThemeViewHolderFactory : (View) -> ThemeViewHolder {
        override fun invoke(v: View): ThemeViewHolder {
            return ThemeViewHolder(v)
        }
    }

    private class ThemeItemBinder(private val activity: ThemeSettingActivity) : (ThemeViewHolder, String, Int) -> Unit {

        override fun invoke(holder: ThemeViewHolder, data: String, index: Int) {
            holder.textView.text = data

            // Only the row whose key equals currentTheme gets the drawable. Every other row gets
            // null, so a recycled view showing an earlier mark is cleared on rebind.
            val value = if (data == activity.currentTheme) {
                ContextCompat.getDrawable(activity, R.drawable.map_select)!!.tintDrawable(activity.attrColor(R.attr.TP_color_normal))
            } else {
                null
            }

            // The drawable goes in the end slot, which is the right side in left-to-right layouts
            // and the left side in right-to-left ones.
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, value, null)
        }
    }

    private class ThemeSelectListener(private val adapter: MultiTypeAdapter<String>,
                                      private val recyclerView: RecyclerView,
                                      private val activity: ThemeSettingActivity) : (ThemeViewHolder, String, Int) -> Unit {
        override fun invoke(holder: ThemeViewHolder, data: String, index: Int) {
            // The field changes before notifyDataSetChanged so the rebind moves the mark to the
            // chosen row; the key is then saved before recreate rebuilds the screen.
            activity.currentTheme = data
            adapter.notifyDataSetChanged()
            AppSettings.INSTANCE.setCurrentThemeKey(data)
            activity.recreate()

            // Posted on the list view, 500 ms after recreate is requested; only receivers
            // registered through LocalBroadcastManager in this process get the intent.
            recyclerView.postDelayed({
                LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("THEME_CHANGED"))
            }, 500L)
        }
    }
}
