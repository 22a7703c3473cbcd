/*
 * Renders one message event as a list row showing the sender's avatar and name, a formatted
 * timestamp and a body with the event's highlight terms colored. Each row's views are found once
 * at construction, and bind fills them per event. The date is formatted on an IO thread and set on
 * the main thread. The RoomState given at construction supplies the room id used when the row is
 * tapped.
 */
package com.syvonix.finochatmessage.detail.viewholder

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.image.GlideOptions
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.ActivityLifecycleUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

@SuppressLint("CheckResult")
class MessageViewHolder2(view: View, roomState: RoomState) : RecyclerView.ViewHolder(view) {

    private val mView: View = view
    private val mRoomState: RoomState = roomState
    private val mName = mView.findViewById<TextView>(R.id.name)
    private val mAvatar = mView.findViewById<ImageView>(R.id.avatar)
    private val mContent = mView.findViewById<TextView>(R.id.body)
    private val mDate = mView.findViewById<TextView>(R.id.date)
    companion object {
        // Colors every case-insensitive occurrence of each key in str with the span's color
        fun highlight(str:String,keyText:List<String>,textView: TextView,span:ForegroundColorSpan) {
            val builder = SpannableStringBuilder(str)
            keyText.forEach {
                var from = 0
                var flag = true
                var index : Int
                while (flag){
                    // The true argument makes the search case-insensitive, so "Hi" also marks "hi"
                    // and "HI".
                    index = str.indexOf(it,from,true)
                    if (index > -1) {
                        // A fresh span is created for every match because setting the same span
                        // object again would move it rather than add a second range.
                        builder.setSpan(ForegroundColorSpan(span.foregroundColor), index, index + it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Advancing by one rather than by the key length lets matches overlap, so
                        // "aa" in "aaa" is colored at 0 and at 1.
                        from = index + 1
                    }else flag = false
                }

            }
            textView.text = builder
        }
    }
    /**
     * Read by the click listener in bind to get the room id to open.
     */
    fun getRoomState() = mRoomState

    fun bind(event: Event,key:String ) {
        val message = JsonUtils.toMessage(event.getContent())
        val sender = event.sender
        loadAvatar(message, sender)
        loadName(message, event, mRoomState)
        loadDate(event)
        val content = JsonUtils.toMessage(event.content).body
        // The highlight color comes from the current theme's TP_color_normal attribute.
        highlight(content,event.highlights,mContent,ForegroundColorSpan(mView.context.attrColor(R.attr.TP_color_normal)))
        mView.setOnClickListener {
            // The item view's context must be an Activity or this cast throws. The keyboard is
            // hidden before the room opens at this event's id.
            ActivityLifecycleUtils.hideSoftInput(itemView.context as Activity)
            RoomActivity.start2(itemView.context, getRoomState().roomId, event.eventId,false)
        }
    }

    private fun loadDate(event: Event) {

        // The formatted text is assigned only when the background call finishes, so the date field
        // may briefly keep the previous row's value.
        Single.fromCallable {
            DateUtils.formatTimestamp(mDate.context, event.originServerTs)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    mDate.text = t
                }
    }

    private fun loadAvatar(message: Message, s: String) {
        // Messages sent on behalf of someone else use that proxy's avatar URL, with an empty
        // string when it has none. Other messages use the default loader keyed by the sender id.
        if (message.proxy_for == null) {
            ImageLoaders.userAvatarLoader().loadDefault(
                    mAvatar.context,
                    s,
                    mAvatar
            )
        } else {
            Glide.with(
                    mAvatar.context
            ).load(
                    message.proxy_for.avatar_url ?: ""
            ).apply(
                    GlideOptions.avatarOptions
            ).into(
                    mAvatar
            )
        }
    }

    private fun loadName(message: Message, event: Event, state: RoomState) {

        // A proxy's display name wins, otherwise the name comes from RemarkManager for the sender
        // id.
        if (message.proxy_for != null) {
            mName?.text = message.proxy_for.display_name
        } else {
            mName.text = RemarkManager.instance.getDisplayName(event.sender)
        }
    }

}
