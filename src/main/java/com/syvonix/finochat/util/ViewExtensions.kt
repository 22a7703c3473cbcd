@file:JvmName("ViewExtensionsKt")

package com.syvonix.finochat.util

import android.app.DownloadManager
import android.content.Context
import android.support.v7.widget.PopupMenu
import android.view.View

/** Shows the view, or hides it (GONE); a null view is left alone. */
fun setVisible(view: View?, visible: Boolean) {
    view?.visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleExt")
fun View.setVisible(visible: Boolean) {
    setVisible(this, visible)
}

/** The same padding, in pixels, on all four sides. */
fun setPaddingAll(view: View, padding: Int) {
    view.setPadding(padding, padding, padding, padding)
}

/** The app's label as the launcher shows it. */
fun Context.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()

fun Context.getDownloadManager(): DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

/** Shows the menu items' icons beside their titles. */
fun PopupMenu.setForceShowIcon() {
    setForceShowIcon(true)
}
