/*
 * Builds an Android view tree for one conversation message by choosing a builder from the layout's
 * type string ("table", "grid", "composite", "linear") and then from each widget's type string.
 * buildView is the entry point. Composite layouts recurse through createLayoutView, while table,
 * grid and linear layouts pass each widget to createWidgetView. An unknown type string yields an
 * empty View, so unsupported content builds no visible widget. Clicks either go to the adapter
 * listener with the message, layout and widget, or open the widget's href in a web page.
 */
package com.syvonix.finochatmessage.chat.convoui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.link.DeepLinkRouter
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.modules.custom.BubbleDrawableKt
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.setPaddingAll
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.throttleViewClicks
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.BaseMessageAdapter
import com.syvonix.finochatmessage.model.convo.composite.ConvCompositeLayout
import com.syvonix.finochatmessage.model.convo.grid.ConvGridLayout
import com.syvonix.finochatmessage.model.convo.linear.ConvLinearLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finochatmessage.model.convo.table.ConvTableLayout
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget
import com.syvonix.finochatmessage.model.convo.widget.ConvButton
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonReplyParams
import com.syvonix.finochatmessage.model.convo.widget.Widget
import com.syvonix.utility.utils.attrDimensionPixelSize
import org.jetbrains.anko.dip

/**
 * Each factory is bound to one message. The outgoing flag chooses the bubble theme, the label
 * alignment and the row start margin. When listener is null, widget actions do nothing on click.
 */
class ConvoViewFactory(
    val context: Context,
    val message: ConvoMessage,
    private val outgoing: Boolean,
    private val listener: BaseMessageAdapter.MessageItemListener?
) {

    /**
     * Starts from the display width at construction and is read only by createTableView.
     * createGridView reads the display metrics itself and ignores this field.
     */
    private var screenWidth = context.resources.displayMetrics.widthPixels

    /**
     * Each cast relies on the type string matching the concrete layout class. A mismatch throws
     * ClassCastException while the view is being built.
     */
    private fun createLayoutView(layout: ConvoLayout) = when (layout.type) {
        "table" -> createTableView(layout as ConvTableLayout)
        "grid" -> createGridView(layout as ConvGridLayout)
        "composite" -> createCompositeView(layout as ConvCompositeLayout)
        "linear" -> createLinearView(layout as ConvLinearLayout)
        else -> View(context)
    }

    @SuppressLint("SetTextI18n")
    private fun createTableView(layout: ConvTableLayout): View {
        // A "fixed" display is the keyboard-style table. It gets 5dp gaps, a grey panel and
        // padding, and never shows the text label. Other tables use 6dp gaps.
        val isFixed = layout.display.type == "fixed"
        val itemDividerSize = if (isFixed) context.dip(5) else context.dip(6)
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            /* 键盘表格撑满; 普通表格有控件时按屏幕宽度减去边距 */
            val columnCount = layout.params?.widgets?.size ?: 0
            layoutParams = ViewGroup.LayoutParams(
                if (isFixed) MATCH_PARENT else {
                    if (columnCount > 0) screenWidth - context.dip(3) else WRAP_CONTENT
                },
                WRAP_CONTENT
            )
            // The divider drawable has a size but no fill, so it only inserts transparent gaps
            // between children, not before the first or after the last.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable = GradientDrawable().apply {
                setSize(itemDividerSize, itemDividerSize)
            }

            if (isFixed) {
                setPadding(itemDividerSize, context.dip(10), itemDividerSize, context.dip(10))
                setBackgroundColor(Color.parseColor("#dee2e6"))
            }
        }
        val text = layout.params?.text
        // The label bubble is added only for non-fixed tables with non-empty text, and it sits
        // above the button rows.
        if (!text.isNullOrEmpty() && isFixed.not()) {
            val tv = LayoutInflater.from(context).inflate(
                R.layout.fc_item_msg_text,
                linearLayout,
                false
            ) as TextView
            val textView = tv
            textView.apply {
                setText(layout.params?.text)
                gravity = Gravity.CENTER_VERTICAL
                minHeight = context.dip(40)
                setLineSpacing(0f, 1f)
                setTextColor(Color.parseColor("#222222"))
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    attrDimensionPixelSize(context, R.attr.Bubble_textSize).toFloat()
                )
                // The bubble drawable follows the message direction, just as the gravity below
                // aligns the label to the end for outgoing messages and to the start for incoming
                // ones.
                background = BubbleDrawableKt.createThemedBubbleDrawable(context, outgoing)

                val width = layout.params?.widgets?.size ?: 0
                // The label stretches to full width when button rows exist, so it lines up with
                // them. Otherwise it wraps its text. The 2dp bottom margin separates it from the
                // first row.
                layoutParams = FrameLayout.LayoutParams(if (width > 0) MATCH_PARENT else WRAP_CONTENT, WRAP_CONTENT).apply {
                    setMargins(0, 0, 0, context.dip(2))
                    gravity = if (outgoing) Gravity.END else Gravity.START
                }
            }
            linearLayout.addView(textView)
        }
        // 最多 12 行, 每行最多 4 个控件
        layout.params?.widgets?.take(12)?.forEach {
            // Each row is a horizontal strip with a fixed height of 40dp, and it uses the same
            // transparent gap between its buttons as the table uses between rows.
            val rowLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable = GradientDrawable().apply {
                    setSize(itemDividerSize, itemDividerSize)
                }
                val tableHeight = context.dip(40)
                layoutParams = ViewGroup.MarginLayoutParams(
                    MATCH_PARENT, tableHeight
                ).apply {
                    // Only incoming non-fixed tables get the 6dp start inset. The 6dp end inset
                    // applies whenever there is no label text, fixed or not.
                    if (!isFixed && !outgoing) {
                        marginStart = context.dip(6)
                    }
                    if (layout.params?.text.isNullOrEmpty()) {
                        marginEnd = context.dip(6)
                    }
                }
            }
            // Widgets past the fourth in a row are dropped without notice. For example, a row of 6
            // shows its first 4.
            for (widget in it.take(4)) {
                val view = createWidgetView(widget, layout)
                rowLayout.addView(view)
            }
            linearLayout.addView(rowLayout)
        }
        return linearLayout
    }

    /**
     * Uses the same dispatch pattern as createLayoutView, so the widget's type string must match
     * its class or the cast throws.
     */
    private fun createWidgetView(widget: BaseWidget, layout: ConvoLayout) = when (widget.type) {
        "button" -> createButtonView(widget as ConvButton, layout)
        "radioButton" -> createRadioButtonView(widget as ConvRadioButton, layout)
        "line" -> createLineView(widget as Widget)
        "footer" -> createFooterView(widget as Widget, layout)
        "header" -> createHeaderView(widget as Widget)
        "item" -> createItemView(widget as Widget, layout)
        "kvlist" -> createKvListView(widget as Widget)
        "hypertext" -> createHyperTextView(widget as Widget)
        else -> View(context)
    }

    /**
     * Width 0 with weight 1 makes the buttons in a row share its width equally. For example, three
     * buttons each take a third of the width, minus the gaps.
     */
    private fun createButtonView(widget: ConvButton, layout: ConvoLayout): View {
        val isTableDisplay = layout.display.type == "fixed"
        val btn = Button(context, null, android.R.attr.borderlessButtonStyle).apply {
            text = widget.title
            isAllCaps = false
            setPaddingAll(context.dip(9))
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            if (isTableDisplay) {
                setTextColor(Color.BLACK)
            } else {
                setTextColor(Color.WHITE)
            }
            textSize = 16f
            layoutParams = LinearLayout.LayoutParams(0, MATCH_PARENT).apply {
                weight = 1f
            }
            setBackgroundResource(
                if (isTableDisplay) R.drawable.conv_keyboard_btn_bg else R.drawable.conv_btn_bg
            )
            // A null expiration counts as -1 and means the button never expires. Otherwise the
            // button is enabled only while expiration, in epoch milliseconds, is later than now.
            // The check runs once at build time, so an on-screen button does not disable itself
            // later.
            val expiration = widget.expiration ?: -1L
            isEnabled = if (expiration == -1L) true else expiration > System.currentTimeMillis()
            setOnClickListener {
                listener?.onWidgetAction(message, layout, widget)
            }
        }

        return btn
    }

    @SuppressLint("CheckResult")
    private fun createRadioButtonView(widget: ConvRadioButton, layout: ConvoLayout): View {
        // Assumes the radio button always carries RadioButtonReplyParams. Height is given in dp,
        // so a height of 40 becomes dip(40) pixels, and a null height wraps the content.
        val params = widget.params as RadioButtonReplyParams
        val linearLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                height = if(params.height != null) context.dip(params.height!!) else ViewGroup.LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.CENTER)
            orientation = LinearLayout.HORIZONTAL
            // Background and text colors must be strings that Color.parseColor accepts. When
            // absent they fall back to white and black.
            setBackgroundColor(Color.parseColor(params.background ?: "#ffffff"))
        }

        val imageView = ImageView(linearLayout.context).apply {
            layoutParams = LinearLayout.LayoutParams(context.dip(15), context.dip(15)).apply {
                marginEnd = context.dip(2)
            }
        }
        // With an icon, the layout params are replaced by width 0 and weight 1, so the option
        // shares its row with its siblings. A 15dp icon loaded by Glide is added before the title.
        if (params.icon != null) {
            linearLayout.layoutParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                height = if(params.height != null) context.dip(params.height!!) else ViewGroup.LayoutParams.WRAP_CONTENT
                weight = 1f
            }
            Glide.with(linearLayout.context).load(params.icon).into(imageView)
            linearLayout.addView(imageView)
        }


        val textView = TextView(linearLayout.context).apply {
            layoutParams = LoParam(
                ViewGroup
                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            text = widget.title
            setTextColor(Color.parseColor(params.color ?: "#000000"))
            // Size is in sp and defaults to 16.
            textSize = params.size?.toFloat() ?: 16f
        }
        linearLayout.addView(textView)

        // Visible when show is null, when show equals the app type ignoring case, or when the app
        // type is "all". For example, show "abc" with app type "ABC" is visible. A hidden option
        // still keeps its click subscription.
        ServiceLocator.getInstance().options.let {
            val appType = it.appType
            linearLayout.apply {
                isEnabled = params.clickable ?: true
                setVisible(params.show == null || ( appType.equals(params.show, ignoreCase = true) || appType == "all"))
                // Clicks pass through throttleViewClicks with 2000 before reaching the listener.
                // The returned subscription is not kept, which is why the method suppresses
                // CheckResult.
                throttleViewClicks(this, 2000).subscribe {
                    listener?.onWidgetAction(message, layout, widget)
                }
            }
        }
        return linearLayout
    }

    /**
     * Draws a 0.5dp grey rule that spans the parent's width, inset 14dp on both sides.
     */
    private fun createLineView(widget: Widget): View {
        val linearLayout = LinearLayout(context).apply {
            setBackgroundResource(R.color.color_d9d9d9)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.dip(0.5f)
            ).apply {
                val margin = context.dip(14)
                setMargins(margin, 0, context.dip(14), 0)
            }
        }
        return linearLayout
    }

    /**
     * An href makes the footer open that URL through DeepLinkRouter.
     */
    private fun createFooterView(widget: Widget, layout: ConvoLayout): View {
        val footer = ConvoFooter(context).apply {
            widget.title?.let { withText(it) }
            val href = widget.params?.href
            if (!href.isNullOrBlank()) {
                setOnClickListener {
                    DeepLinkRouter.openHttpUrl(context, href)
                }
            }
        }
        // A View holds only one click listener, so when an action is present this listener
        // replaces the href one, and the action wins.
        if (widget.params.action != null) {
            footer.setOnClickListener {
                listener?.onWidgetAction(message, layout, widget)
            }
        }
        return footer
    }

    /**
     * The header becomes clickable only when its href is non-blank. Title, date and icon are each
     * set only when present.
     */
    private fun createHeaderView(widget: Widget): View {
        val header = ConvoNoticeHeader(context).apply {
            widget.title?.let { setTitle(it) }
            widget.params?.date?.let { setDate(it) }
            widget.params?.icon?.let { setImage(it) }
            val href = widget.params?.href
            if (!href.isNullOrBlank()) {
                setOnClickListener(HrefClickListener(this, widget))
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        return header
    }

    /**
     * Width is the current display width minus 130dp, read fresh here rather than from
     * screenWidth. Like the table, the grid takes at most 12 rows of at most 4 widgets each.
     */
    private fun createGridView(layout: ConvGridLayout): ViewGroup {
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val screenWidth = context.resources.displayMetrics.widthPixels
            val itemWidth = screenWidth - context.dip(130)
            layoutParams =
                ViewGroup.LayoutParams(itemWidth, WRAP_CONTENT)
        }
        // 最多 12 行, 每行最多 4 个控件
        layout.params?.widgets?.take(12)?.forEach { widgets ->
            val rowLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            }
            for (widget in widgets.take(4)) {
                val view = createWidgetView(widget, layout)
                rowLayout.addView(view)
            }
            linearLayout.addView(rowLayout)
        }

        return linearLayout
    }

    /**
     * Children are whole layouts built through createLayoutView, so composites can nest. The 0.5dp
     * padding insets them slightly from the background's edge.
     */
    private fun createCompositeView(layout: ConvCompositeLayout): LinearLayout {
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setBackgroundResource(R.drawable.shape_convo_inplace_background)
            setPaddingAll(context.dip(0.5f))
        }
        layout.params?.layouts?.forEach {
            val view = createLayoutView(it)
            linearLayout.addView(view)
        }
        return linearLayout
    }

    /**
     * Stacks every widget vertically, with no row or count limit, unlike the table and grid.
     */
    private fun createLinearView(layout: ConvLinearLayout): LinearLayout {
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setBackgroundResource(R.drawable.shape_convo_inplace_background)
        }
        layout.params?.widgets?.forEach {
            val view = createWidgetView(it, layout)
            linearLayout.addView(view)
        }
        return linearLayout
    }

    /**
     * Shows the widget title, falling back to the params title, in at most two lines.
     */
    private fun createItemView(widget: Widget, layout: ConvoLayout): View {
        val textView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(
                context.dip(16),
                context.dip(8),
                context.dip(16),
                context.dip(8)
            )
            setBackgroundResource(R.drawable.selector_click)
            maxLines = 2
            text = widget.title ?: widget.params.title
            setTextColor(Color.parseColor("#4285f4"))
            textSize = 14F
            widget.params?.href?.let { href ->
                if (href.isNotEmpty()) {
                    setOnClickListener {
                        WebViewActivity.start(context, href)
                    }
                }
            }

        }
        // Same rule as the footer: an action replaces the href click listener set above.
        if (widget.params.action != null) {
            textView.setOnClickListener {
                listener?.onWidgetAction(message, layout, widget)
            }
        }
        return textView
    }

    /**
     * Each item adds one key/value line with its own key and value colors. A non-empty href makes
     * the whole block open in WebViewActivity.
     */
    private fun createKvListView(widget: Widget): View {
        val linearLayout = ConvoNoticeContent(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, context.dip(4), 0, context.dip(4))
            setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        widget.params.items?.forEach {
            linearLayout.addKeyValue(it.key, it.value, it.kcolor, it.vcolor)
        }
        widget.params?.href?.let { href ->
            if (href.isNotEmpty()) {
                linearLayout.setOnClickListener {
                    WebViewActivity.start(context, href)
                }
            }
        }
        return linearLayout
    }

    /**
     * Color and size are set only when the widget has a title.
     */
    private fun createHyperTextView(widget: Widget): View {
        val textView = TextView(context).apply {
            val padding = context.dip(14)
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            setPadding(padding, padding, padding, padding)
            widget.title?.let {
                text = it
                setTextColor(Color.BLACK)
                textSize = 16F
            }
            ServiceLocator.getInstance().options.let {
                // The line limit comes from the chat options and defaults to 7. A configured 0
                // skips setMaxLines, which leaves the text unlimited, so the end ellipsis appears
                // only when a limit is in force.
                val maxLines = it.chat.convUiHyperTextLines ?: 7
                if (maxLines != 0) {
                    setMaxLines(maxLines)
                }
            }
            ellipsize = TextUtils.TruncateAt.END
            widget.params?.href?.let { href ->
                if (href.isNotEmpty()) {
                    setOnClickListener {
                        WebViewActivity.start(context, href)
                    }
                }
            }
        }
        return textView
    }

    /**
     * Every call builds a new view tree from the message's top-level layout.
     */
    fun buildView() = createLayoutView(message.layout)

    /**
     * Only tables built after this call use the new width. Views already built keep their size.
     */
    fun updateScreenWidth(width: Int) {
        screenWidth = width
    }

    /**
     * 点击通知头部时在内置浏览器中打开链接
     */
    private class HrefClickListener(
        private val header: ConvoNoticeHeader,
        private val widget: Widget
    ) :
        View.OnClickListener {
        /**
         * Reads href at click time. It is attached only when href was non-blank at build time,
         * which the non-null assertion relies on. The header is used only for its context.
         */
        override fun onClick(v: View?) {
            WebViewActivity.start(header.context, widget.params.href!!)
        }
    }

}

/**
 * Short alias for LinearLayout.LayoutParams, used by the radio button's text view.
 */
typealias LoParam = LinearLayout.LayoutParams
