/*
 * Binds a text message row into a selectable text view. onBind resets the per-row selection helper
 * and stock subscription, then builds a Spannable from the event's display text. It adds a
 * key-retry link for undecryptable events, clickable signals and, asynchronously, stock marks. It
 * then either renders the text as markdown or sets it directly with auto-linking, link rewrapping
 * and dollar highlighting. Selection is coordinated through the adapter's holderCallback, so
 * long-press, touch and item-click can hide or move the selection.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PointF
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.link.DeepLinkRouter
import com.syvonix.finochat.link.StockQuoteUrls
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.repository.matrix.isDirectRoomById
import com.syvonix.finochat.repository.matrix.sessionId
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.MarkdownRenderer
import com.syvonix.finochat.util.SpanTextBuilder
import com.syvonix.finochat.util.JsonUtils2
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.callback.ProgressListener
import com.syvonix.utility.utils.callback.SelectionHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.crypto.MXCryptoError
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.EventDisplay
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log

class TextMessageViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {
    private val messageText: TextView = itemView.findViewById(R.id.msg_body)
    /**
     * Pending stock-mark lookup, disposed on each bind so a result for an earlier row cannot land
     * on a recycled view.
     */
    private var disposable: Disposable? = null
    /**
     * Rebuilt on every bind, and read by other holders through the adapter's holderCallback to
     * hide this selection.
     */
    var selectionHelper: SelectionHelper? = null
        private set

    init {
        with (messageText) {
            // Needed so the clickable spans added during bind respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Swaps every URLSpan for one with the same range and flags. Its click opens http and https
     * links through DeepLinkRouter and any other scheme, such as mailto from auto-linking, via
     * Anko's browse. Non-Spannable text is left untouched.
     */
    private fun applyClickableSpans(view: TextView, row: MessageRow) {
        val spannable = view.text as? Spannable ?: return
        view.urls.forEach { urlSpan ->
            val start = spannable.getSpanStart(urlSpan)
            val end = spannable.getSpanEnd(urlSpan)
            val flags = spannable.getSpanFlags(urlSpan)

            spannable.removeSpan(urlSpan)
            spannable.setSpan(object : URLSpan(urlSpan.url) {
                override fun onClick(widget: View?) {
                    val url = url
                    if (url.startsWith("http")) {
                        DeepLinkRouter.openHttpUrl(view.context, url)
                    } else {
                        view.context.browse(url)
                    }
                }
            }, start, end, flags)
        }
    }

    private fun applyDollarHighlight(view: TextView, message: Message) {
        if (message.format != HTML_DOLLAR_FORMAT) return

        val text = view.text
        val parts = text.split("\\$".toRegex())

        // Exactly two dollar signs are required: for "a$bc$d" the parts are a, bc and d, so s = 1
        // and e = 3, the shown text becomes "abcd" and "bc" is coloured red.
        if (parts.size != 3) return

        val s = parts[0].length
        val e = s + parts[1].length

        val highlight = SpannableStringBuilder(parts[0] + parts[1] + parts[2])
        highlight.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_ff0000)), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view.text = highlight
    }

    private fun renderMarkdown(message: Message, markdown: String) {
        MarkdownRenderer.get(mContext).render(messageText, markdown)
    }

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow) {
        super.onBind(row)

        // Holders are recycled, so the previous row's stock lookup and selection helper are
        // released before new ones are made.
        disposable?.dispose()
        selectionHelper?.destroy()

        selectionHelper = SelectionHelper.Builder(messageText)
                .setCopyEnabled(false)
                .setSelectAllEnabled(false)
                .setForwardEnabled(false)
                .setMagnifierEnabled(false)
                .setSelectedColor(ContextCompat.getColor(mContext, R.color.selected_blue))
                .setCursorHandleSize(20f)
                .setCursorHandleColor(ContextCompat.getColor(mContext, R.color.cursor_handle_color))
                .setListener(object: ProgressListener {
                    override fun onFinish() {
                    }

                    // When the helper reports failure, the tap position is passed to the item
                    // listener as an ordinary row touch.
                    override fun onFailure(x: Int, y: Int, selectText: String) {
                        val f = PointF(x.toFloat(), y.toFloat())
                        mMessageItemListener?.onRowTouch(mAdapter, itemView, f, row, adapterPosition)
                    }
                })
                .build()

        val message = JsonUtils.toMessage(row.event.content)
        messageText.maxWidth = maxContentWidth(row)

        // Later steps add spans to this same Spannable, so the signal loop, the retry link and the
        // async stock callback all share it.
        val contentBody = EventDisplay(mContext, row.event, row.roomState).textualDisplay
        var decoratedTextTemp: Spannable = SpannableString.valueOf(contentBody)

        if (row.event.type == Event.EVENT_TYPE_MESSAGE_ENCRYPTED) {
            val sessionId = row.event.sessionId()
            // The retry link appears only for an event with a session id and an
            // unknown-inbound-session error, and only while that id is absent from the adapter's
            // checked set.
            if (sessionId != null && row.event.getCryptoError()?.errcode == MXCryptoError.UNKNOWN_INBOUND_SESSION_ID_ERROR_CODE) {
                if (!mAdapter.checkedEventIds.contains(sessionId)) {
                    val spanBuilder = SpanTextBuilder()
                    decoratedTextTemp = spanBuilder.plus(
                            spanBuilder.plus(spanBuilder.unaryPlus(decoratedTextTemp), "\n"),
                            spanBuilder.clickSpan({
                                // Marking the session as checked keeps other rows of that session
                                // from showing the link. The key request is sent, a dialog is
                                // shown and this row is removed.
                                mAdapter.checkedEventIds.add(sessionId)
                                mSession.crypto.requestKeysForEvent(row.event)
                                mContext.alert(KeyRequestDialog.instance).show()
                                mAdapter.removeRow(row)
                            }, true, arrayOf(), RetryKeyRequestLabel)
                    ) as Spannable
                }
            } else if (sessionId != null && mAdapter.checkedEventIds.contains(sessionId)) {
                // Once the error is gone, the id leaves the checked set, so a later failure for
                // that session can offer the retry again.
                mAdapter.checkedEventIds.remove(sessionId)
            }
        }

        // 只有启用了股票插件，才进行识股
        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature()
        // Besides the licence feature, the message must carry flag 1.
        if (feature.isKeyboardStockPlugin() && MessageFlagsKt.hasFlag(message, 1)) {
            // Marks are searched on the io scheduler and applied on the main thread. The text is
            // set again because it was already shown synchronously below, and URL spans are
            // rewrapped after setText.
            disposable = StockManager.findMarks(row.event.eventId, decoratedTextTemp)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ marks ->
                        marks.forEach {
                            decoratedTextTemp.setSpan(object : ClickableSpan() {
                                override fun onClick(view: View?) {
                                    // The quote URL template is filled with the stock code twice,
                                    // then the exchange.
                                    WebViewActivity.start(mContext, String.format(StockQuoteUrls.INSTANCE.getQuoteUrl(), it.stock?.code, it.stock?.code, it.stock?.exchange),
                                            mContext.getString(R.string.stock_detail), 1, row.event.roomId)
                                }
                            }, it.start, it.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        messageText.setText(decoratedTextTemp)
                        applyClickableSpans(messageText, row)
                    }, { SpanErrorLogger.logError(it) })
        }

        // 标签点击处理
        message.signals?.forEach { signal ->
            when (signal.type) {
                "#" -> {
                    // 点击带#前缀的标记
                    decoratedTextTemp.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View?) {
                            // A signal value is either a JSON object holding roomId and optionally
                            // inviter, or a bare string used as the room id.
                            val jsonObject = signal.`val`?.takeIf { it.isJsonObject }?.asJsonObject
                            val roomId = JsonUtils2.getStringOrNull(jsonObject?.get("roomId")) ?: signal.`val`.asString
                            // Direct rooms open the room screen with CLEAR_TOP; any other room
                            // opens the channel introduction screen with the inviter and isQrCode
                            // set to true.
                            if (ServiceLocator.getInstance().sessionManager.currentSession.isDirectRoomById(roomId)) {
                                // 房间
                                ARouter.getInstance()
                                        .build("/finoroom/roomActivity")
                                        .withString("roomId", roomId)
                                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation(mContext)
                            } else {
                                val inviterObj = jsonObject?.get("inviter")
                                val inviter = JsonUtils2.getStringOrNull(inviterObj)
                                ARouter.getInstance()
                                        .build("/finoroom/channelIntroductionActivity")
                                        .withString("roomId", roomId)
                                        .withString("inviteUserId", inviter)
                                        .withBoolean("isQrCode", true)
                                        .navigation()
                            }
                        }
                    }, signal.start, signal.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // Markdown gets its own renderer and no auto-linking. Only the plain string is passed, so
        // spans added above are not kept in this branch.
        if (message.format == "markdown") {
            messageText.autoLinkMask = 0
            renderMarkdown(message, decoratedTextTemp.toString())
        } else {
            // The mask is set before setText so links are detected. Rewrapping follows so the new
            // URLSpans are replaced, and the dollar highlight runs last because it rebuilds the
            // text.
            messageText.autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES
            messageText.text = decoratedTextTemp
            applyClickableSpans(messageText, row)
            applyDollarHighlight(messageText, message)
        }
    }

    /**
     * Hides the selection of whichever holder the adapter last recorded, shows this one and
     * records this holder; returning true consumes the long click.
     */
    override fun onContentLongClick(x: Int, y: Int): Boolean {
        mAdapter.holderCallback?.selectionHelper?.hideSelection()
        selectionHelper?.showSelection()
        mAdapter.holderCallback = this
        return true
    }

    override fun onContentTouch(x: Int, y: Int) {
        selectionHelper?.updateTouchPosition(x, y)
    }

    /**
     * A plain click clears this selection and the adapter's record of the selecting holder.
     */
    override fun onItemClick(row: MessageRow) {
        selectionHelper?.hideSelection()
        mAdapter.holderCallback = null
    }

    /**
     * Supplies the label text of the key-retry click span.
     */
    private object RetryKeyRequestLabel: () -> String {
        override fun invoke(): String = "重新请求秘钥"
    }

    /**
     * Logs a failed stock lookup; the text then stays without stock marks.
     */
    private object SpanErrorLogger {
        fun logError(throwable: Throwable) {
            Log.e("TextViewHolder", "findStock:${throwable.message}")
        }
    }

    companion object {
        /**
         * Compared with message.format; the escaped literal is a single dollar sign.
         */
        private const val HTML_DOLLAR_FORMAT = "\$"
    }

}
