/*
 * Couples the soft keyboard with a function panel (a FuncLayout) below an emoticon edit text, so
 * that only one of them takes the space under the input at a time. AutoHeightLayout callbacks
 * drive the flow. When the soft keyboard pops or closes, or the navigation bar appears or goes
 * away, the panel is resized and listeners hear the current func key through onFuncChange. A back
 * press closes a shown panel, and the lock flag, which a subclass sets, swallows the follow-up
 * event. Subclasses supply the edit text, the func layout and the emoticon adapter.
 */
package com.syvonix.finochat.widget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import java.util.HashMap
import sj.keyboard.widget.EmoticonsEditText
import sj.keyboard.widget.FuncLayout

abstract class BaseInputKeyboard : sj.keyboard.widget.AutoHeightLayout, FuncLayout.OnFuncChangeListener {
    var onFuncChangeListener: FuncLayout.OnFuncChangeListener? = null

    // Set when the edit text's back key already closed the func layout, so the next back key event is swallowed
    protected var mDispatchKeyEventPreImeLock: Boolean = false
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    /**
     * Closes the soft keyboard first and then hides every func view, so nothing is left occupying
     * the space under the input; both back-key handling and OnSoftClose end up here.
     */
    fun resetFuncLayout() {
        sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(this)
        this.funcLayout.hideAllFuncView()
    }

    /**
     * Only forwards the key to the external listener when one is set; subclasses override this to
     * refresh their own UI and then call super.
     */
    override fun onFuncChange(i: Int) {
        this.onFuncChangeListener?.onFuncChange(i)
    }

    fun addFuncView(view: View) {
        // Always registers under InputKeyboard.addFuncKey (-2), so every view added here lands in
        // the add panel's slot.
        this.funcLayout.addFuncView(InputKeyboard.addFuncKey, view)
    }

    override fun OnSoftClose() {
        super.OnSoftClose()
        // When funcLayout.isOnlyShowSoftKeyboard() is true the whole input is reset; otherwise listeners just hear the
        // current key again.
        if (this.funcLayout.isOnlyShowSoftKeyboard()) {
            this.resetFuncLayout()
        } else {
            this.onFuncChange(this.funcLayout.currentFuncKey)
        }
    }

    fun showFuncLayout(key: Int) {
        // The panel is first sized to the default keyboard height, so the func view toggled next
        // opens at the same height the soft keyboard would take.
        this.onSoftKeyboardHeightChanged(sj.keyboard.utils.EmoticonsKeyboardUtils.getDefKeyboardHeight(this.context))
        this.funcLayout.toggleFuncView(key, this.isSoftKeyboardPop(), emotionEditText)
    }

    override fun onVirtualNavBarClosed() {
        super.onVirtualNavBarClosed()
        val statusBarHeight = this.statusBarHeight
        Log.i("emotionsKeyboard", "onVirtualNavBarClosed mStatusBarHeight : " + statusBarHeight)
        // The panel height is mMaxParentHeight minus the status bar; for example 900 - 60 = 840.
        this.updateMaxParentHeight(this.mMaxParentHeight - statusBarHeight)
        requestLayout()
    }

    override fun onSoftKeyboardHeightChanged(i: Int) {
        this.funcLayout.updateHeight(i)
    }

    override fun OnSoftPop(i: Int) {
        super.OnSoftPop(i)
        // Reports Int.MIN_VALUE as the key, a value that matches neither panel key (-1 or -2),
        // before the panel is resized to the keyboard height i and kept visible.
        this.onFuncChange(Int.MIN_VALUE)
        this.funcLayout.updateHeight(i)
        this.funcLayout.setVisibility(true)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event)
        } else if (this.mDispatchKeyEventPreImeLock) {
            this.mDispatchKeyEventPreImeLock = false
            return true
        } else {
            if (this.funcLayout.isShown) {
                this.resetFuncLayout()
                return true
            } else {
                return super.dispatchKeyEvent(event)
            }
        }
    }

    override fun onVirtualNavBarPopped(i: Int) {
        super.onVirtualNavBarPopped(i)
        val statusBarHeight = this.statusBarHeight
        Log.i("emotionsKeyboard", "onVirtualNavBarPopped mStatusBarHeight : " + statusBarHeight)
        // Subtracts the navigation bar as well as the status bar; for example 900 - 60 - 48 = 792.
        this.updateMaxParentHeight(this.mMaxParentHeight - statusBarHeight - this.virtualNavBarHeight)
        this.requestLayout()
    }

    // Caches view lookups by id
    open fun findCachedViewById(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry counts as a miss, so an id that findViewById could not resolve is looked up
        // again on the next call.
        var view = viewCache!![i]
        if (view == null) {
            view = this.findViewById<View>(i)
            viewCache!![i] = view
        }
        return view
    }

    abstract val emotionEditText: EmoticonsEditText

    abstract val funcLayout: FuncLayout

    override fun requestChildFocus(child: View, focused: View) {
        // Focus is refused whenever EmoticonsKeyboardUtils.isFullScreen reports true for the hosting activity;
        // this assumes the context is an Activity.
        if (sj.keyboard.utils.EmoticonsKeyboardUtils.isFullScreen(this.context as Activity)) {
            return
        }
        super.requestChildFocus(child, focused)
    }

    override fun requestFocus(i: Int, rect: Rect?): Boolean {
        // In full screen this refuses focus by returning false, the same rule requestChildFocus
        // applies to children.
        return if (sj.keyboard.utils.EmoticonsKeyboardUtils.isFullScreen(this.context as Activity)) false else super.requestFocus(i, rect)
    }

    /**
     * Implementations fill the toolbar and the pager from the adapter's page sets.
     */
    abstract fun setAdapter(adapter: sj.keyboard.adpater.PageSetAdapter?)

}
