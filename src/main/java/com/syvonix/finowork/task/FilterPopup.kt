package com.syvonix.finowork.task

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import org.jetbrains.anko.dip

/**
 * Drops a list of filter labels below anchor; the selected one is highlighted. A tap hands its
 * index to onSelect and closes the popup; onDismiss runs whenever the popup closes.
 */
fun showFilterPopup(
    activity: Activity,
    anchor: View,
    labels: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    onDismiss: PopupWindow.OnDismissListener
): PopupWindow {
    val list = LinearLayout(activity)
    list.orientation = LinearLayout.VERTICAL
    list.setBackgroundColor(Color.WHITE)
    val popup = PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    labels.forEachIndexed { index, label ->
        val item = TextView(activity)
        item.text = label
        item.textSize = 15f
        item.setTextColor(if (index == selected) Color.parseColor("#4285f4") else Color.parseColor("#030d1e"))
        item.setPadding(activity.dip(16), activity.dip(12), activity.dip(16), activity.dip(12))
        item.setOnClickListener {
            onSelect(index)
            popup.dismiss()
        }
        list.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    popup.setOnDismissListener(onDismiss)
    popup.showAsDropDown(anchor)
    return popup
}
