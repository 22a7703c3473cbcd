/*
 * Drives a RecyclerView of knowledge-base search results, or a single tip row when the search
 * failed or found nothing. Callers push results through setData, which stores the list, keyword
 * and a state code and refreshes every row. The state then decides the row count, the view type
 * and which bind path runs. In the normal state each Source becomes an Answer whose title
 * highlights the keyword, and taps on the row, send button or forward icon go to the two
 * registered listeners. Rows with an empty avatar URL use a text-only layout; the rest use a
 * layout with a thumbnail.
 */
package com.syvonix.finochatmessage.keyboard.knowledge

import android.content.Context
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.support.annotation.IntDef
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.TouchUtils
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.model.knowledge.Answer
import com.syvonix.finochatmessage.model.knowledge.Source
import com.syvonix.utility.utils.attrColor
import org.jetbrains.anko.dip

class KnowledgeAdapter(private val context: Context) : RecyclerView.Adapter<KnowledgeAdapter.ItemViewHolder>() {
    /**
     * Starts at 0, which matches none of the state constants, so the list shows no rows until
     * setData runs.
     */
    private var state: Int = 0
    private var callback: AnswerActionListener? = null
    private var listener: AnswerListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Read only in the NORMAL state, where it must be non-null and cover every position asked for.
     */
    private var sources: List<Source>? = null
    private var keyword: String = ""

    private fun createTextHolder(parent: ViewGroup): ItemViewHolder {
        inflater.inflate(R.layout.item_searcher_text, parent, false)
            .let { view ->
                return ItemViewHolder(view).apply {
                    caption = view.findViewById<TextView>(R.id.searcher_caption) as TextView
                    description = view.findViewById<TextView>(R.id.searcher_description) as TextView
                    send = view.findViewById<TextView>(R.id.web_searcher_item_send) as TextView
                    source = view.findViewById<TextView>(R.id.searcher_time) as TextView
                    forward = view.findViewById<ImageView>(R.id.searcher_card_forward) as ImageView
                    // Forward visibility is set only here at creation; binding never touches it,
                    // so recycled holders keep the value read when they were made.
                    val options = ServiceLocator.getInstance().options
                    forward.setVisible(!options.chat.isHideForward)
                }
            }
    }

    private fun createImageHolder(parent: ViewGroup): ItemViewHolder {
        inflater.inflate(R.layout.item_searcher_img, parent, false)
            .let { view ->
                return ItemViewHolder(view).apply {
                    caption = view.findViewById<TextView>(R.id.searcher_caption) as TextView
                    description = view.findViewById<TextView>(R.id.searcher_description) as TextView
                    send = view.findViewById<TextView>(R.id.web_searcher_item_send) as TextView
                    source = view.findViewById<TextView>(R.id.searcher_time) as TextView
                    forward = view.findViewById<ImageView>(R.id.searcher_card_forward) as ImageView
                    val options = ServiceLocator.getInstance().options
                    forward.setVisible(!options.chat.isHideForward)
                    // Only the image layout sets image; text holders keep it null, which is why
                    // bindSource reaches it through a safe call.
                    image = view.findViewById<ImageView>(R.id.searcher_img)
                }
            }
    }

    private fun createErrorHolder(parent: ViewGroup): ItemViewHolder {
        inflater.inflate(R.layout.item_searcher_error_tips, parent, false)
            .let { view ->
                return ItemViewHolder(view).apply {
                    caption = view.findViewById<TextView>(R.id.searcher_caption) as TextView
                    // The error holder leaves source, description, send and forward uninitialised,
                    // so it must only be bound through bindTextWithIcon.
                    image = view.findViewById<ImageView>(R.id.iv_searcher_img)
                }
            }
    }

    private fun createHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // In the NORMAL state viewType is TYPE_TEXT or TYPE_IMAGE; otherwise getItemViewType
        // returns the raw error state, -2 or -1, which falls to the error holder.
        return when(viewType) {
            TYPE_TEXT -> createTextHolder(parent)
            TYPE_IMAGE -> createImageHolder(parent)
            else -> createErrorHolder(parent)
        }
    }

    /**
     * For example, ERROR_NORESULT gives exactly one tip row whatever sources holds.
     */
    override fun getItemCount(): Int = when(state) {
        ERROR_NETWORK, ERROR_NORESULT -> 1
        NORMAL -> sources!!.size
        else -> 0
    }

    /**
     * Used for the keyword inside the no-result tip, while normalColor, taken from a theme
     * attribute, is used for result titles.
     */
    private val highlightColor = Color.parseColor("#222222")
    private val normalColor = context.attrColor(R.attr.TP_color_normal)

    override fun onCreateViewHolder(parent: ViewGroup, @SearcherViewType viewType: Int): ItemViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        with(holder) {
            when(state) {
                ERROR_NETWORK -> bindTextWithIcon(this,R.drawable.ic_network_error, context.getText(R.string.fino_emotion_kb_network_error))
                ERROR_NORESULT -> {
                    // A keyword longer than six characters is cut: "abcdefgh" becomes "abcdef...",
                    // and that trimmed text, dots included, is both shown in the message and
                    // passed as the highlight target.
                    val hint = if(keyword.length > 6) keyword.substring(0,6) + "..." else keyword
                    bindTextWithIcon(this,R.drawable.ic_noresult, TouchUtils.highlight(highlightColor, "没有找到与 \"" + hint + "\" 相关的内容", hint))
                }
                NORMAL -> bindSource(this, position)
            }
        }
    }

    private fun bindTextWithIcon(holder: ItemViewHolder, @DrawableRes iconId: Int, text: CharSequence) {
        // image is non-null here because only error states reach this path, and their view type
        // always yields an error holder, which sets image.
        Glide.with(holder.image!!.context).load(iconId).into(holder.image!!)
        holder.caption.text = text
        (holder.itemView as View).apply {
            // The tip row takes no taps and gets a 16dp top margin.
            setOnClickListener(null)
            (layoutParams as RecyclerView.LayoutParams).let { params ->
                params.setMargins(0, this@KnowledgeAdapter.context.dip(16), 0, 0)
                layoutParams = params
            }
        }
    }

    private fun bindSource(holder: ItemViewHolder, position: Int) {
        val source = sources!![position]
        // A fresh Answer is built on every bind and captured by the three click lambdas below, so
        // each tap reports the item currently bound.
        val updateTime = DateFormatter.getInstance().formatDate(source.updateTime)
        val answer = Answer(source.standardQuestion, source.nickname, source.answer, source.avatarUrl, source.detailUrl)
        holder.caption.text = TouchUtils.highlight(normalColor, answer.title, keyword)
        holder.source.text = "知识库    $updateTime"
        holder.description.text = answer.description
        // callback and listener must be registered before a user taps, since the lambdas
        // dereference them with !!.
        holder.send.setOnClickListener { callback!!.onSend(answer) }
        holder.forward.setOnClickListener { callback!!.onForward(answer) }
        holder.itemView.setOnClickListener{ listener!!.onAnswerSelected(answer) }
        holder.image?.run {
            ImageLoaders.getImageLoader().load(this@KnowledgeAdapter.context, answer.thumbnail, this)
        }
    }

    fun setAnswerListener(listener: AnswerListener) {
        this.listener = listener
    }

    fun setAnswerActionListener(callback: AnswerActionListener) {
        this.callback = callback
    }

    /**
     * status should be NORMAL, ERROR_NETWORK or ERROR_NORESULT, and data must be non-null when it
     * is NORMAL; notifyDataSetChanged rebinds every visible row.
     */
    fun setData(data: List<Source>?, keyword: String, status: Int) {
        state = status
        sources = data
        this.keyword = keyword
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when(state) {
            // A null or empty avatarUrl selects the text layout; any other value selects the image
            // layout.
            NORMAL -> if(TextUtils.isEmpty(sources!![position].avatarUrl)) TYPE_TEXT else TYPE_IMAGE
            else -> state
        }
    }

    /**
     * Which fields get filled depends on the create method that built the holder.
     */
    class ItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        lateinit var caption: TextView
        var image: ImageView? = null
        lateinit var source: TextView
        lateinit var description: TextView
        lateinit var send: TextView
        lateinit var forward: ImageView
    }

    /**
     * Receives the Answer of a tapped result row.
     */
    interface AnswerListener {
        fun onAnswerSelected(answer: Answer)
    }

    companion object {
        // Display states; the error states also serve as view types for the tip item.
        const val NORMAL = 1
        const val ERROR_NETWORK = -2
        const val ERROR_NORESULT = -1

        /**
         * TYPE_TEXT shares the value 1 with NORMAL, but NORMAL is never returned as a view type,
         * so the two never meet.
         */
        const val TYPE_TEXT = 1
        const val TYPE_IMAGE = 2

        // IntDef takes longs: TYPE_TEXT, TYPE_IMAGE, ERROR_NETWORK, ERROR_NORESULT
        @IntDef(1L, 2L, -2L, -1L)
        @Retention(AnnotationRetention.SOURCE)
        annotation class SearcherViewType
    }
}
