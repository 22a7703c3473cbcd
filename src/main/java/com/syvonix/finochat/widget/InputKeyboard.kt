/*
 * Concrete chat input bar that inflates an edit text, emoji, add and send buttons and a func
 * layout. It registers an emoticon panel under key -1, while the add panel is filled later through
 * addFuncView under key -2. The emoji button switches between the emoticon panel and the soft
 * keyboard. onFuncChange, which receives every func and keyboard change, sets the emoji icon to
 * match. Typing swaps the add button for the send button, and a back press in the edit text closes
 * the panel and sets the base class's lock so dispatchKeyEvent swallows the follow-up back event.
 */
package com.syvonix.finochat.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.util.setVisible
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import java.util.HashMap
import sj.keyboard.widget.EmoticonsEditText
import sj.keyboard.widget.EmoticonsFuncView
import sj.keyboard.widget.EmoticonsIndicatorView
import sj.keyboard.widget.EmoticonsToolBarView
import sj.keyboard.widget.FuncLayout

class InputKeyboard : BaseInputKeyboard {
    private var viewCache7: HashMap<Int, View?>? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Inflation must run before any findCachedViewById call, or the lookups would return null.
        View.inflate(context, R.layout.layout_input_keyboard, this)
        (findCachedViewById(R.id.btn_emoji) as ImageView).setOnClickListener {
            // When the emoticon panel is current and the soft keyboard is down, a tap reopens the
            // keyboard; otherwise it shows the emoticon panel.
            if (funcLayout.currentFuncKey == emoticonFuncKey && !this@InputKeyboard.isSoftKeyboardPop()) {
                sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(findCachedViewById(R.id.et_input) as EmoticonsEditText)
            } else {
                this@InputKeyboard.showFuncLayout(emoticonFuncKey)
            }
        }
        (findCachedViewById(R.id.btn_add) as ImageView).setOnClickListener {
            this@InputKeyboard.showFuncLayout(addFuncKey)
        }
        (findCachedViewById(R.id.et_input) as EmoticonsEditText).setOnBackKeyClickListener {
            if (funcLayout.isShown) {
                // The lock is set before the reset, so the back event that reaches
                // dispatchKeyEvent afterwards is swallowed instead of closing more.
                this@InputKeyboard.mDispatchKeyEventPreImeLock = true
                this@InputKeyboard.resetFuncLayout()
            }
        }
        this.initEmoticonsView()
        this.initEditTextListeners()
        this.initFuncLayout()
    }

    private fun initFuncLayout() {
        // Func changes and panel open/close events are all routed into onFuncChange, so the emoji
        // icon is refreshed on each of them.
        funcLayout.setOnFuncChangeListener(this)
        funcLayout.addOnKeyBoardListener(object : FuncLayout.OnFuncKeyBoardListener {
            override fun OnFuncClose() {
                this@InputKeyboard.onFuncChange(funcLayout.currentFuncKey)
            }

            override fun OnFuncPop(i: Int) {
                this@InputKeyboard.onFuncChange(funcLayout.currentFuncKey)
            }
        })
    }

    private fun initEmoticonsView() {
        val emoticonsView = View.inflate(this.context, R.layout.view_func_emoticon, null)
        // The panel is inflated without a parent and attached under emoticonFuncKey; only after
        // that do the findViewById calls below find its pager, indicator and toolbar.
        funcLayout.addFuncView(emoticonFuncKey, emoticonsView)
        val funcView = findViewById<EmoticonsFuncView>(R.id.view_epv)
        val indicatorView = findViewById<EmoticonsIndicatorView>(R.id.view_eiv)
        val toolBarView = findViewById<EmoticonsToolBarView>(R.id.view_etv)
        // The pager drives the indicator and selects the toolbar button by page set uuid, while
        // toolbar clicks switch the pager, keeping the two in step.
        funcView.setOnIndicatorListener(object : EmoticonsFuncView.OnEmoticonsPageViewListener {
            override fun playBy(oldPosition: Int, newPosition: Int, pageSetEntity: sj.keyboard.data.PageSetEntity<*>) {
                indicatorView.playBy(oldPosition, newPosition, pageSetEntity)
            }

            override fun playTo(position: Int, pageSetEntity: sj.keyboard.data.PageSetEntity<*>) {
                indicatorView.playTo(position, pageSetEntity)
            }

            override fun emoticonSetChanged(pageSetEntity: sj.keyboard.data.PageSetEntity<*>) {
                toolBarView.setToolBtnSelect(pageSetEntity.getUuid())
            }
        })
        toolBarView.setOnToolBarItemClickListener { pageSetEntity -> funcView.setCurrentPageSet(pageSetEntity) }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initEditTextListeners() {
        (findCachedViewById(R.id.et_input) as EmoticonsEditText).setOnTouchListener { _, _ ->
            this@InputKeyboard.onSoftKeyboardHeightChanged(sj.keyboard.utils.EmoticonsKeyboardUtils.getDefKeyboardHeight(this@InputKeyboard.context))
            false
        }
        val textChanges = RxTextView.textChanges(findCachedViewById(R.id.et_input) as EmoticonsEditText)
        // The subscription is bound to this view's lifecycle, and every text change toggles the
        // buttons.
        textChanges.bindToLifecycle(this).subscribe { charSequence ->
            setVisible(findCachedViewById(R.id.btn_send) as Button, charSequence.length > 0)
            setVisible(findCachedViewById(R.id.btn_add) as ImageView, charSequence.length == 0)
        }
    }

    override fun onFuncChange(i: Int) {
        super.onFuncChange(i)
        // The keyboard icon shows while the emoticon panel is up without the soft keyboard;
        // otherwise the emoji icon shows.
        if (funcLayout.currentFuncKey == emoticonFuncKey && !this.isSoftKeyboardPop()) {
            (findCachedViewById(R.id.btn_emoji) as ImageView).setImageResource(R.drawable.selector_voice_keyboard)
        } else {
            (findCachedViewById(R.id.btn_emoji) as ImageView).setImageResource(R.drawable.selector_emoji)
        }
    }

    /**
     * Uses the same lookup rule as the base class, with its own map, and again treats null as a
     * miss.
     */
    override fun findCachedViewById(i: Int): View? {
        if (viewCache7 == null) {
            viewCache7 = HashMap()
        }
        var view = viewCache7!![i]
        if (view == null) {
            view = this.findViewById<View>(i)
            viewCache7!![i] = view
        }
        return view
    }

    val btnSend: Button
        get() = findCachedViewById(R.id.btn_send) as Button

    override val emotionEditText: EmoticonsEditText
        get() = findCachedViewById(R.id.et_input) as EmoticonsEditText

    /**
     * Not cached: each access runs findViewById again.
     */
    override val funcLayout: FuncLayout
        get() = this.findViewById(R.id.funcLayout)

    /**
     * Adds one toolbar item per page set, then hands the adapter to the pager even when it is
     * null.
     */
    override fun setAdapter(adapter: sj.keyboard.adpater.PageSetAdapter?) {
        if (adapter != null) {
            val pageSetEntities = adapter.getPageSetEntityList()
            if (pageSetEntities != null) {
                for (pageSetEntity in pageSetEntities) {
                    (this.findViewById<View>(R.id.view_etv) as EmoticonsToolBarView).addToolItemView(pageSetEntity)
                }
            }
        }

        (this.findViewById<View>(R.id.view_epv) as EmoticonsFuncView).setAdapter(adapter)
    }

    // Func layout keys of the emoticon panel and the add panel
    companion object FuncKeyCompanion {
        /**
         * Both keys are negative, so they never equal Int.MIN_VALUE, the value reported on
         * keyboard pop.
         */
        val emoticonFuncKey: Int = -1

        val addFuncKey: Int = -2
    }
}
