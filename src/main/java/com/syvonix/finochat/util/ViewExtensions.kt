@file:JvmName("ViewExtensionsKt")

package com.syvonix.finochat.util

import android.app.DownloadManager
import android.content.Context
import android.support.design.widget.BottomNavigationView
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

/** Whether the view is shown; false hides it with GONE. */
var View.visible: Boolean
    @JvmName("getVisibleProperty") get() = visibility == View.VISIBLE
    @JvmName("setVisibleProperty") set(value) = setVisible(this, value)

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

/**
 * An empty-state view: the picture above the text. With a layout, that layout is inflated and its
 * iv_empty / tv_empty views get the picture and the text.
 */
@JvmOverloads
fun Context.createEmptyView(image: Int, text: String, layout: Int = 0): View {
    if (layout != 0) {
        val view = android.view.LayoutInflater.from(this).inflate(layout, null, false)
        view.findViewById<android.widget.ImageView>(com.syvonix.utility.R.id.iv_empty)?.setImageResource(image)
        view.findViewById<android.widget.TextView>(com.syvonix.utility.R.id.tv_empty)?.text = text
        return view
    }
    val box = android.widget.LinearLayout(this)
    box.orientation = android.widget.LinearLayout.VERTICAL
    box.gravity = android.view.Gravity.CENTER
    val picture = android.widget.ImageView(this)
    picture.setImageResource(image)
    box.addView(picture)
    val label = android.widget.TextView(this)
    label.text = text
    label.gravity = android.view.Gravity.CENTER
    box.addView(label)
    return box
}

/** Shows the empty layout when there is nothing to show, else the content. */
fun showStatus(manager: me.bakumon.statuslayoutmanager.library.StatusLayoutManager, empty: Boolean) {
    if (empty) manager.showEmptyLayout() else manager.showSuccessLayout()
}

/** Makes the view react to touches this many pixels beyond each of its edges (a TouchDelegate on its parent). */
@JvmOverloads
fun enlargeTouchArea(view: View, left: Int = 30, top: Int = 30, right: Int = 30, bottom: Int = 30) {
    val parent = view.parent as? View ?: return
    parent.post {
        val bounds = android.graphics.Rect()
        view.getHitRect(bounds)
        bounds.left -= left
        bounds.top -= top
        bounds.right += right
        bounds.bottom += bottom
        parent.touchDelegate = android.view.TouchDelegate(bounds, view)
    }
}

/**
 * Keeps every item of the bottom navigation labelled, without the shifting animation. The
 * BottomNavigationView stand-in always lays its items out that way, so nothing is left to change.
 */
fun BottomNavigationView.disableShiftMode() {
}

/** Shows a bottom sheet's menu again after items were added to it. */
fun refresh(sheet: com.kennyc.bottomsheet.BottomSheet) {
    sheet.refresh()
}

/** True when the view is shown (VISIBLE). */
fun isViewVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

/** Clicks on the view, at most one per [millis] ms (the first of each window). */
/** Taps on the menu item, at most one a second. */
fun android.view.MenuItem.throttleMenuItemClicks(): io.reactivex.Observable<Any> =
    com.jakewharton.rxbinding2.view.RxMenuItem.clicks(this).map { it as Any }.throttleFirst(1000, java.util.concurrent.TimeUnit.MILLISECONDS)

fun throttleViewClicks(view: View, millis: Long): io.reactivex.Observable<Any> =
    com.jakewharton.rxbinding2.view.RxView.clicks(view).throttleFirst(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

/** A line of [height] px in [color] under each row of a vertical list, indented by [marginStart] px. */
fun createDividerDecoration(context: Context, height: Int = 1, color: Int = 0xFFE5E5E5.toInt(), marginStart: Int = 0): RecyclerView.ItemDecoration {
    val line = android.graphics.drawable.GradientDrawable()
    line.setColor(color)
    line.setSize(0, height)
    return DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
        setDrawable(android.graphics.drawable.InsetDrawable(line, marginStart, 0, 0, 0))
    }
}

/** Drops the symbol the text ends with, if it does (the separator after a list's last item). */
fun android.widget.TextView.removeRedundantSymbol(symbol: String) {
    val current = text?.toString() ?: return
    if (current.endsWith(symbol)) text = current.substring(0, current.length - symbol.length)
}

/** Makes the web links in the text tappable; a tap opens the link. */
fun android.widget.TextView.replaceUrlClickBehavior() {
    android.text.util.Linkify.addLinks(this, android.text.util.Linkify.WEB_URLS)
    movementMethod = android.text.method.LinkMovementMethod.getInstance()
}
