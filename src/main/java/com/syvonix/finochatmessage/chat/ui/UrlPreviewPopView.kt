package com.syvonix.finochatmessage.chat.ui

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import org.jetbrains.anko.dip

/**
 * The link card shown above the room composer while the typed text is a URL: the page's image,
 * title, description and domain. [body] is the composer text the card stands for. Hidden until
 * [show] is called.
 */
class UrlPreviewPopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val imageView = ImageView(context)
    private val titleView = TextView(context)
    private val descriptionView = TextView(context)
    private val domainView = TextView(context)

    var body: String? = null

    var url: String? = null

    var title: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    var description: String? = null
        set(value) {
            field = value
            descriptionView.text = value
            descriptionView.visibility = if (TextUtils.isEmpty(value)) View.GONE else View.VISIBLE
        }

    var domain: String? = null
        set(value) {
            field = value
            domainView.text = value
        }

    var image: String? = null
        set(value) {
            field = value
            imageView.visibility = if (TextUtils.isEmpty(value)) View.GONE else View.VISIBLE
            if (!TextUtils.isEmpty(value)) {
                Glide.with(context).load(value).into(imageView)
            }
        }

    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.parseColor("#F2F5FA"))
        setPadding(dip(12), dip(8), dip(12), dip(8))
        addView(imageView, LayoutParams(dip(48), dip(48)).apply { rightMargin = dip(8) })
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        descriptionView.setTextColor(Color.parseColor("#666666"))
        descriptionView.maxLines = 2
        descriptionView.ellipsize = TextUtils.TruncateAt.END
        domainView.setTextColor(Color.parseColor("#999999"))
        texts.addView(titleView)
        texts.addView(descriptionView)
        texts.addView(domainView)
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        visibility = View.GONE
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
