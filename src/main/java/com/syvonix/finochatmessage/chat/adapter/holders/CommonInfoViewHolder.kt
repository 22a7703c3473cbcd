/*
 * Binds the parts shared by every chat message row: the time header, avatar, sender name, bubble
 * background, sending, resend and cancel-upload controls, read receipt and multi-select checkbox.
 * onBind is the entry point; it reads the row's event and decoded message, picks a normal or
 * full-width layout, and then calls the private show helpers and addContentListener. Subclasses
 * supply the message body and change behaviour through the open hooks isLoading, onContentTouch,
 * onContentLongClick, onItemClick, initMsgBubbleColor and setMsgBubble. Selection state is not
 * kept here but in the adapter's rows list, which selectItem and showMultiSelect both read and
 * change.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PointF
import android.support.annotation.Keep
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.modules.custom.BubbleShape
import com.syvonix.finochat.modules.custom.InterceptTouchRelativeLayout
import com.syvonix.finochat.modules.custom.BubbleDrawableKt.createBubbleDrawable
import com.syvonix.finochat.modules.custom.BubbleDrawableKt.createStateListDrawable
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.image.GlideOptions
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.attrColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

@Keep
abstract class CommonInfoViewHolder constructor(itemView: View) : BaseMessageViewHolder(itemView) {

    protected var date: TextView = itemView.findViewById<TextView>(R.id.msg_header_date)
    protected var avatar: ImageView = itemView.findViewById(R.id.avatar)
    protected var username: TextView? = itemView.findViewById(R.id.username)

    protected var msgContentView: View = itemView.findViewById(R.id.msg_body)

    private var pbLoading: ProgressBar? = itemView.findViewById(R.id.pb_loading)
    private var readReceipt: TextView = itemView.findViewById(R.id.read_receipt)

    private var icResend: ImageView? = itemView.findViewById(R.id.ic_resend)
    private var icCancelUpload: ImageView? = itemView.findViewById(R.id.ic_cancel_upload)

    private var cbSelect = itemView.findViewById<CheckBox>(R.id.cb_select)

    private var external = itemView.findViewById<TextView>(R.id.external)

    /**
     * Set by the first tap on the content and cleared when the 300 ms single-tap runnable runs or
     * a second tap arrives, so a second tap can be told apart from a new first tap.
     */
    private var doubleClick = false
    /**
     * Becomes false on each ACTION_DOWN and true once a long click has been handled, so the
     * ACTION_UP that ends a long press is consumed and does not also fire a click.
     */
    private var onTouchUp = true


    @SuppressLint("ClickableViewAccessibility")
    private fun addContentListener(row: MessageRow, member: RoomMember) {
        avatar.setOnClickListener {
            val eventContent = row.event.content
            val message = JsonUtils.toMessage(eventContent)
            mMessageItemListener?.let {
                it.onMemberClick(itemView, member, message.proxy_for)
            }
        }

        avatar.setOnLongClickListener {
            mMessageItemListener?.onMemberLongClick(itemView, member) == true
        }

        val msgContentView = this.msgContentView

        // Runs only if no second tap arrives within 300 ms; it then reports a single tap to the
        // subclass hook and to the listener.
        val runnable = Runnable {
            doubleClick = false
            onItemClick(row)
            mMessageItemListener?.onRowItemEvent(mAdapter, this@CommonInfoViewHolder, msgContentView, row, adapterPosition)
        }

        msgContentView.setOnClickListener {
            // A second tap inside the 300 ms window cancels the pending single-tap runnable and
            // reports one onRowClick instead, so a double tap never also fires the single-tap
            // path.
            if (doubleClick) {
                msgContentView.removeCallbacks(runnable)
                doubleClick = false
                mMessageItemListener?.onRowClick(msgContentView, row)
            } else {
                doubleClick = true
                msgContentView.postDelayed(runnable, 300)
            }
        }

        val pointF = PointF()
        // Every event is first passed to onContentTouch in view-local coordinates. Returning false
        // lets the view's own click and long-click detection run, and the DOWN position is saved
        // for the long-click handler.
        msgContentView.setOnTouchListener { v, event ->
            onContentTouch(event.x.toInt(), event.y.toInt())
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    onTouchUp = false
                    pointF.set(event.x, event.y)
                    false
                }
                MotionEvent.ACTION_UP -> onTouchUp
                else -> false
            }
        }

        msgContentView.setOnLongClickListener {
            val location = IntArray(2)
            msgContentView.getLocationInWindow(location)

            var result = false
            // Moves the saved DOWN point from view coordinates into window coordinates, so
            // onContentLongClick and onRowTouch receive window positions while onContentTouch
            // receives local ones; the next ACTION_DOWN overwrites the point again.
            pointF.offset(location[0].toFloat(), location[1].toFloat())
            val contentLongClick = onContentLongClick(pointF.x.toInt(), pointF.y.toInt())
            // The subclass gets the first chance to handle the long press, and the row-level
            // onRowTouch listener is called only when the subclass declines it.
            if (!contentLongClick) {
                result = mMessageItemListener?.onRowTouch(mAdapter, itemView, pointF, row, adapterPosition) == true
            } else {
                result = true
            }

            onTouchUp = true
            result
        }
    }

    /**
     * Second allow-list used by showMultiSelect; a message type must appear both here and in the
     * inline list there before its checkbox is enabled.
     */
    private fun isSelectable(s: String): Boolean {
        return when (s) {
            "m.file",
            "m.text",
            "m.alert",
            "m.audio",
            "m.emote",
            "m.image",
            "m.video",
            "m.combine_forward",
            "m.url",
            "m.location" -> true
            else -> false
        }
    }

    private fun setAvatar(message: Message, sender: String) {
        // An avatar set on proxy_for takes priority over the sender's own avatar; otherwise the
        // user avatar loader looks it up by sender id.
        if (message.proxy_for != null && !message.proxy_for.avatar_url.isNullOrEmpty()) {
            Glide.with(mContext).load(message.proxy_for.avatar_url ?: "").apply(GlideOptions.avatarOptions).into(avatar)
        } else {
            ImageLoaders.userAvatarLoader().loadUser(mContext, sender, avatar, true)
        }
    }

    private fun showCancelUpload(event: Event) {
        val mediaCache = ServiceLocator.getInstance().sessionManager.mediaCache
        val uploadingMedias = event.isUploadingMedias(mediaCache)
        val canBeResent = event.canBeResent()
        // The cancel icon shows only while media is uploading and the event cannot yet be resent;
        // once it is resendable the resend icon takes its place.
        icCancelUpload?.visibility = if (uploadingMedias && !canBeResent) View.VISIBLE else View.GONE
        if (uploadingMedias) {
            icCancelUpload?.setOnClickListener {
                mMessageItemListener?.onEventAction(mAdapter, event, "", R.id.cancel_upload, adapterPosition)
            }
        }
    }

    private fun showLoading(event: Event) {
        pbLoading?.apply {
            visibility = when {
                // The spinner shows for the user's own event while it is sending, but not while
                // its media is still uploading; a subclass can also force it on through isLoading.
                isSender(event) && event.isSending()
                        && !event.isUploadingMedias(ServiceLocator.getInstance().sessionManager.mediaCache) -> View.VISIBLE
                isLoading() -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    private fun showMultiSelect(row: MessageRow, message: Message) {
        cbSelect.setVisible(mAdapter.hasPendingRows())

        val isSelectable = when (message.msgtype) {
            "m.swan.product",
            "m.file",
            "m.text",
            "m.alert",
            "m.audio",
            "m.emote",
            "m.image",
            "m.video",
            "m.combine_forward",
            "m.url",
            "m.webview",
            "m.location",
            "fc.applet" -> true
            else -> false
        }
        // Besides the type checks, a message that carries flag 2 from MessageFlagsKt cannot be
        // selected.
        cbSelect.setEnabled(isSelectable && !MessageFlagsKt.hasFlag(message, 2) && isSelectable(message.msgtype))

        (itemView as InterceptTouchRelativeLayout).setInterceptTouchEvent(mAdapter.hasPendingRows())
        if (!mAdapter.hasPendingRows()) {
            itemView.setOnClickListener(null)
            itemView.setClickable(false)
        } else {
            itemView.setOnClickListener {
                selectItem(row)
            }
        }

        cbSelect.isChecked = mAdapter.rows.contains(row)
    }

    /**
     * Shown only when the license enables read status, and only on the adapter's lastReadRow once
     * that event has been sent. Direct rooms show fixed text; other rooms show the number of
     * receipts found in the store for the event.
     */
    private fun showReadReceipt(row: MessageRow) {
        val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        if (!licenseService.feature.isReadStatus) return

        if (row === mAdapter.lastReadRow && row.event.isSent) {
            readReceipt.visibility = View.VISIBLE
            val roomState = row.roomState
            readReceipt.setTextColor(
                    if (roomState.is_direct) Color.parseColor("#b2b2b2")
                    else mContext.attrColor(R.attr.TP_color_normal)
            )
            if (roomState.is_direct) {
                readReceipt.setText(R.string.read_receipt)
            } else {
                val datahandler = mSession.dataHandler
                val receipts = datahandler.store.getEventReceipts(roomState.roomId, row.getEvent().eventId, true, true)
                readReceipt.text = mContext.getString(R.string.read_receipt_format, receipts.size)

                // The receipt list is captured at bind time, so the count and the click check
                // reflect that moment until the row is bound again.
                readReceipt.setOnClickListener {
                    if (receipts.size > 0) mMessageItemListener!!.onUrlAction(mUserId, roomState.roomId,
                            row.getEvent().eventId)
                }
            }

        } else {
            readReceipt.visibility = View.GONE
        }
    }

    private fun showResend(event: Event) {
        val canBeResent = event.canBeResent()
        icResend?.visibility = if (canBeResent) View.VISIBLE else View.GONE
        if (canBeResent) {
            icResend?.setOnClickListener {
                mMessageItemListener?.onEventAction(mAdapter, event, "", R.id.resend_message, adapterPosition)
            }
        }
    }

    /**
     * Flashes the bubble: it swaps in a new bubble drawable and animates its fill and stroke
     * together between the bubble colours and the two highlight colours. With repeatCount 2 and
     * REVERSE the animation runs three 1000 ms passes (forward, back, forward), after which the
     * saved original background is put back.
     */
    fun blingbling() {
        val color1 = Color.parseColor("#FFECCE")
        val color2 = Color.parseColor("#F5A623")

        val background = msgContentView.background

        // Uses the current bubble colour fields, so those must already have been set, as
        // setMsgBubble does during onBind.
        val createBubbleDrawable = createBubbleDrawable(mContext, bubbleColor, bubbleStrokeColor, bubbleStrokeWidth, isSender)
        msgContentView.background = createBubbleDrawable

        val bubbleShape = createBubbleDrawable.shape as BubbleShape
        val evaluator = ArgbEvaluator()
        val pairEvaluator = ArgbPairEvaluator(evaluator)
        val animator = ValueAnimator.ofObject(pairEvaluator, bubbleColor to bubbleStrokeColor, color1 to color2)
        animator.repeatCount = 2
        animator.repeatMode = ValueAnimator.REVERSE
        animator.duration = 1000
        animator.addUpdateListener {
            bubbleShape.setFillColor((it.animatedValue as Pair<Int, Int>).first)
            bubbleShape.setStrokeColor((it.animatedValue as Pair<Int, Int>).second)
            createBubbleDrawable.invalidateSelf()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                msgContentView.background = background
            }
        })
        animator.start()
    }

    protected var bubbleColor: Int = 0
    protected var bubbleStrokeColor: Int = 0

    /**
     * Sender rows use the Host theme attributes and all other rows use the Guest ones; subclasses
     * may override this to use their own colours.
     */
    protected open fun initMsgBubbleColor() {
        bubbleColor = mContext.attrColor(if (isSender) R.attr.Bubble_Host_solid_color else R.attr.Bubble_Guest_solid_color)
        bubbleStrokeColor = mContext.attrColor(if (isSender) R.attr.Bubble_Host_stroke_color else R.attr.Bubble_Guest_stroke_color)
    }

    protected open fun isLoading(): Boolean {
        return false
    }

    /**
     * Returns the screen width in pixels minus the dp taken up by the side controls. Example for a
     * normal bubble: 52 + 13 (resendable) + 10 = 75 dp reserved; with no extras it is 52 + 10 =
     * 62, which the floor raises to 70 dp. Full-width messages start from 0 instead of 52 and have
     * no floor.
     */
    fun maxContentWidth(row: MessageRow): Int {
        val event = row.event
        val message = JsonUtils.toMessage(event.getContent())
        if (message.fullwidth == true) {
            var maxWidth = 0
            maxWidth += if (row.event.canBeResent()) 13 else 0
            if (row.event.isSending) {
                maxWidth += 27
            }
            if (mAdapter.hasPendingRows()) {
                maxWidth += 48
            }

            maxWidth += 10

            return mContext.resources.displayMetrics.widthPixels - mContext.dip(maxWidth)
        }
        var maxWidth = 52// space reserved beside the bubble, in dp
        maxWidth += if (row.event.canBeResent()) 13 else 0

        if (row.event.isSending) {
            maxWidth += 27
        }

        val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        if (licenseService.feature.isReadStatus) {
            if (row === mAdapter.lastReadRow && row.event.isSent) {
                // The read receipt text takes 25 dp in direct rooms and 50 dp in other rooms, each
                // plus 5 dp of spacing.
                maxWidth += (if (row.roomState.is_direct) 25 else 50) + 5
            }
        }

        if (mAdapter.hasPendingRows()) {
            maxWidth += 48
        }

        maxWidth += 10
        maxWidth = Math.max(maxWidth, 70)

        return mContext.resources.displayMetrics.widthPixels - mContext.dip(maxWidth)
    }

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        row.let {
            val event = it.event
            val currentPos = adapterPosition
            pbLoading?.let { pbLoading ->
                pbLoading.indeterminateDrawable?.setTint(mContext.attrColor(R.attr.TP_color_normal))
            }

            //与上一条消息间隔超过3min时显示消息时间
            val currentTime = event.originServerTs
            // For the first row previousTime falls back to 0, so any real timestamp more than 3
            // minutes after the epoch shows the date header.
            val previousRow = if (currentPos > 0) mAdapter.getRowAt(currentPos - 1) else null
            val previousEvent = previousRow?.event
            val previousTime = previousEvent?.originServerTs ?: 0
            // The header also shows on the newest row (the last position) when it is more than 3
            // minutes older than the device clock, and after a redaction event.
            if (currentTime - previousTime > MESSAGE_TIMESTAMP_SPAN
                    || currentTime > 0L && adapterPosition == mAdapter.itemCount - 1 && (System.currentTimeMillis() - currentTime) > MESSAGE_TIMESTAMP_SPAN
                    || Event.EVENT_TYPE_REDACTION == previousEvent?.type) {
                date.visibility = View.VISIBLE
                date.text = DateUtils.TimeFormatter.formatTime(mContext, currentTime)
            } else {
                date.visibility = View.GONE
            }

            val roomState = it.roomState
            val message = JsonUtils.toMessage(event.content)

            avatar.setVisible(true)
            username?.setVisible(true)

            // Layout params are changed in place on recycled views, so each branch must set or
            // clear ALIGN_PARENT_END itself: normal sender rows remove the rule that a full-width
            // bind may have added.
            val params: RelativeLayout.LayoutParams = itemView.findViewById<LinearLayout>(R.id.msg_container).layoutParams as RelativeLayout.LayoutParams
            if (isSender(event)) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                params.marginEnd = mContext.dip(4)
            } else {
                params.marginStart = mContext.dip(4)
            }

            if (message.fullwidth != true) {
                val sender = event.sender
                setAvatar(message, sender)

                if (!isSender(event)) {
                    if (roomState.is_direct) {
                        username?.visibility = View.GONE
                    } else {
                        username?.apply {
                            if (message.proxy_for != null) {
                                text = message.proxy_for?.display_name
                            } else {
                                text = RemarkManager.instance.getDisplayName(event.sender)
                            }
                        }
                        // Outside direct rooms, the external label shows when the event's sender
                        // is not the current session's user; this assumes a current session
                        // exists.
                        external.setVisible(!(ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId.let { ChatHelper.isSameUserId(it, event.sender) }))
                    }
                }

                setMsgBubble(it)
                showReadReceipt(it)

            } else {
                avatar.setVisible(false)
                username?.setVisible(false)
                external?.setVisible(false)

                val params: RelativeLayout.LayoutParams = itemView.findViewById<LinearLayout>(R.id.msg_container).layoutParams as RelativeLayout.LayoutParams
                if (isSender(event)) {
                    params.marginEnd = mContext.dip(8)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END)
                } else {
                    params.marginStart = mContext.dip(8)
                }
            }

            // Click and long-click listeners are attached only when the sender is found in the
            // room state; otherwise the listeners from an earlier bind of this view stay in place.
            val member = roomState.getMember(event.sender)
            member?.let {
                addContentListener(row, it)
            }
            showLoading(event)
            // Resend and cancel-upload controls are updated only for the user's own events.
            if (isSender(event)) {
                showResend(event)
                showCancelUpload(event)
            }

            showMultiSelect(row, message)

        }
    }

    protected open fun onContentLongClick(x: Int, y: Int): Boolean {
        return false
    }

    protected open fun onContentTouch(x: Int, y: Int) {
    }

    protected open fun onItemClick(row: MessageRow) {

    }

    /**
     * Ignored while the checkbox is disabled. Checking a new row when 50 rows are already selected
     * shows a toast and undoes the check, so the list never grows past SELECTED_ROW_LIMIT_COUNT.
     */
    fun selectItem(row: MessageRow) {
        if (!cbSelect.isEnabled) return

        cbSelect.isChecked = !cbSelect.isChecked
        if (cbSelect.isChecked and (mAdapter.rows.size >= SELECTED_ROW_LIMIT_COUNT)) {
            mContext.toast("最多勾选50条消息")
            cbSelect.isChecked = false
            return
        }

        if (cbSelect.isChecked) mAdapter.rows.add(row)
        else mAdapter.rows.remove(row)

        // Keeps the selection in display order rather than in the order rows were picked. Each
        // comparison runs indexOf on displayRows, so a sort costs a linear scan for every
        // comparison.
        mAdapter.rows.run {
            if (this.size > 1) {
                this.sortWith(Comparator { o1, o2 ->
                    mAdapter.displayRows.indexOf(o1).compareTo(mAdapter.displayRows.indexOf(o2))
                })
            }
        }

        // The listener receives the adapter's own list, not a copy.
        mMessageItemListener?.onRowsChanged(mAdapter.rows)
    }

    protected open fun setMsgBubble(row: MessageRow) {
        initMsgBubbleColor()
        // The state-list drawable gives the bubble a pressed look when showPressEffect is true.
        msgContentView.background = createStateListDrawable(mContext, bubbleColor, bubbleStrokeColor, bubbleStrokeWidth, isSender, showPressEffect)
    }


    /**
     * Lets a single ValueAnimator drive two colours at once: each half of the pair is interpolated
     * on its own by the ARGB evaluator at the same fraction.
     */
    private class ArgbPairEvaluator(private val evaluator: ArgbEvaluator) : TypeEvaluator<Pair<Int, Int>> {
        fun evaluatePair(
                fraction: Float,
                startValue: Pair<Int, Int>,
                endValue: Pair<Int, Int>
        ): Pair<Int, Int> {
            return (evaluator.evaluate(fraction, startValue.first, endValue.first) as Int) to
                    evaluator.evaluate(fraction, startValue.second, endValue.second) as Int
        }

        override fun evaluate(
                fraction: Float,
                startValue: Pair<Int, Int>,
                endValue: Pair<Int, Int>
        ): Pair<Int, Int> {
            return evaluatePair(fraction, startValue, endValue)
        }
    }

    protected var showPressEffect = true
    /**
     * Stroke width used for every bubble drawable, converted from 0.3 dp to pixels.
     */
    protected var bubbleStrokeWidth: Int = mContext.dip(0.3f)

    companion object {
        // Gap in milliseconds between messages that brings back the date header; it is also
        // compared with the newest row's age.
        private const val MESSAGE_TIMESTAMP_SPAN = 3 * 60 * 1000 //3 minutes

        // Upper bound on rows in the adapter's selection list, enforced in selectItem.
        private const val SELECTED_ROW_LIMIT_COUNT = 50
    }
}
