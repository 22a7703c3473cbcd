@file:JvmName("ViewExtensionsKt")

package com.syvonix.finochat.util

import android.app.DownloadManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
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

@JvmName("setPaddingAllExt")
fun View.setPaddingAll(padding: Int) {
    setPaddingAll(this, padding)
}

/** A thin horizontal line between the rows of a vertical list. */
fun createListDivider(context: Context): RecyclerView.ItemDecoration =
    DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

/** A copy of the drawable tinted with the given colour; the original is left as it is. */
fun Drawable.tintDrawable(color: Int): Drawable =
    mutate().also { it.setTint(color) }

/** The app's label as the launcher shows it. */
fun Context.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()

fun Context.getDownloadManager(): DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

/** Shows the menu items' icons beside their titles. */
fun PopupMenu.setForceShowIcon() {
    setForceShowIcon(true)
}
