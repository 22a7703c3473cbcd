/*
 * Shows a combined-forward message as a read-only chat transcript and lets the user forward it
 * again. The launcher puts the message into the intent as JSON. onCreate parses it and converts
 * each embedded event's content into a Message on a background thread. It then puts a date-range
 * header row first and hands the list to a MultiTypeAdapter, which picks a row layout by msgtype.
 * The header sits at adapter position 0, so every event row at position i reads its sender, time
 * and ids from events[i - 1]. The toolbar forward action opens a bottom popup; its forward choice
 * checks the room's secret and forward flags before passing the serialized message to the forward
 * manager.
 */
package com.syvonix.finochatmessage.mergeforward

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.model.forward.ForwardCombine
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.StaticMapUrls
import com.syvonix.finochat.repository.image.GlideOptions
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.DurationUtils
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finochat.util.getFileExtension
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity
import com.syvonix.finochatmessage.chat.ui.LocationActivity
import com.syvonix.finochatmessage.chat.ui.SecurityViewerActivity
import com.google.gson.JsonElement
import com.jakewharton.rxbinding2.view.RxView
import com.makeramen.roundedimageview.RoundedImageView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.AppletMessage
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class CombineForwardActivity : BaseActivity() {
    companion object {
        /**
         * Serializes the message to JSON under "MSG" and passes the source room id under "roomid";
         * onCreate and the popup read these exact keys back, so renaming one side breaks parsing
         * or the forward check.
         */
        fun start(activity: Context, message: CombineForwardMessage, roomid: String) {
            activity.startActivity(Intent(activity, CombineForwardActivity::class.java)
                    .putExtra("MSG", ChatHelper.toJson(message))
                    .putExtra("roomid", roomid))
        }
    }

    /**
     * Parsed from the "MSG" extra in onCreate; its events list is the source of truth for sender,
     * timestamp, event id and room id of every transcript row.
     */
    private lateinit var mMessage: CombineForwardMessage

    /**
     * Filled once, after the background conversion finishes: the timestamp header at index 0, then
     * one converted Message per event in event order, so index k + 1 here matches events[k].
     */
    val messages = ArrayList<Message>()

    private lateinit var mAdapter: MultiTypeAdapter<Message>

    // The avatar is shown only on the first of consecutive events from the same sender.
    private fun bindEventHeader(view: View, event: Event, i: Int) {
        // Here i is an event index, not an adapter position, so callers pass position - 1;
        // comparing with events[i - 1] groups runs by sender, and i == 0 short-circuits to avoid
        // reading index -1.
        if (i == 0 || event.sender != mMessage.events[i - 1].sender) {
            view.findViewById<RoundedImageView>(R.id.avatar).visibility = View.VISIBLE
            val avatarView = view.findViewById<RoundedImageView>(R.id.avatar)
            val sender = event.sender
            ImageLoaders.userAvatarLoader().loadUser(avatarView.context, sender, avatarView, true)
        } else {
            view.findViewById<RoundedImageView>(R.id.avatar).visibility = View.INVISIBLE
        }
        // The name and time are set on every row, grouped or not, because recycled views would
        // otherwise show a previous row's values.
        view.findViewById<TextView>(R.id.name).text = event.finSenderName
        view.findViewById<TextView>(R.id.date).text = DateUtils.TimeFormatter.formatTime(this, event.originServerTs)
    }

    /**
     * Built on first access from the main thread only, so no synchronization is needed; the
     * callback can refer to mPopupWindow itself because it only runs after the lazy value exists.
     */
    private val mPopupWindow: CombineForwardPopup by lazy(LazyThreadSafetyMode.NONE) {
        CombineForwardPopup(this) {
            // Dismissed before acting on the choice, so the popup is gone even when the forward is
            // refused with a toast.
            mPopupWindow.dismiss()
            when (it) {
                R.id.forward -> {
                    val sessionManager = ServiceLocator.getInstance().sessionManager
                    // The `!!` makes this throw if there is no current session when forward is
                    // chosen.
                    val session = sessionManager.currentSession!!
                    val room = session.dataHandler.getRoom(intent.getStringExtra("roomid"), false)
                    // A secret room blocks forwarding unless enable_forward is set; in that case
                    // only a toast is shown and the forward manager is never reached.
                    if (room.state.is_secret && !room.state.enable_forward) {
                        this.toast("此群是保密群，已设置禁止转发")
                        return@CombineForwardPopup
                    }

                    val manager = ARouter.getInstance().navigation(IForwardManager::class.java)
                    // The whole combined message is forwarded as JSON together with the source
                    // room id, so nested events keep their content rather than being flattened.
                    val combine = ChatHelper.toJson(mMessage)
                    val fc = ForwardCombine(combine, intent.getStringExtra("roomid"))
                    manager.forward(this@CombineForwardActivity, fc)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_bro)
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolBar)

        val json = intent.getStringExtra("MSG")
        mMessage = ChatHelper.getGson().fromJson(json, CombineForwardMessage::class.java)

        val listView = findViewById<RecyclerView>(R.id.list)
        // stackFromEnd fills the list from the bottom, so a short transcript sits against the
        // bottom edge and a long one opens at its latest event, as in a chat screen.
        listView.layoutManager = LinearLayoutManager(this).also { it.stackFromEnd = true }
        mAdapter = MultiTypeAdapter<Message>().apply {
            registerType(
                    R.layout.item_combine_forward_date,
                    {
                        // Each registerType takes the row layout, a holder factory, a binder
                        // called with (holder, item, position), two unused slots and a trailing
                        // predicate that claims items by msgtype.
                        MultiTypeAdapter.SimpleViewHolder(it)
                    },
                    { holder, item, _ ->
                        holder.itemView.findViewById<TextView>(R.id.date).text = item.body
                    }, null, null
            ) { it.msgtype == "COMBINE_FORWARD_TS" }

            registerType(
                    R.layout.item_combine_forward_text,
                    {
                        MultiTypeAdapter.SimpleViewHolder(it)
                    },
                    { holder, item, i ->
                        bindEventHeader(holder.itemView, mMessage.events[i - 1], i - 1)
                        holder.itemView.findViewById<TextView>(R.id.container).text = item.body
                    }, null, null
            ) { it.msgtype == "m.text" || it.msgtype == "m.alert" }

            registerType(
                    R.layout.item_combine_forward_image,
                    {
                        MultiTypeAdapter.SimpleViewHolder(it)
                    },
                    { holder, item, i ->
                        val message = item as ImageMessage
                        bindEventHeader(holder.itemView, mMessage.events[i - 1], i - 1)
                        ImageLoaders.getImageLoader()
                                .loadWithProgress(
                                        holder.itemView.context,
                                        message.url,
                                        message.info?.thumbnailUrl ?: "",
                                        holder.itemView.findViewById(R.id.container_img), null)

                        holder.itemView.findViewById<ImageView>(R.id.container_img).setOnClickListener {
                            // The viewer gets a one-item list opened at index 0, so it cannot page
                            // to other images of the transcript.
                            val args = MediaViewerData(
                                    ChatHelper.toJson(message),
                                    message.msgtype,
                                    message.getUrl() ?: "",
                                    message.mimeType,
                                    message.file,
                                    message.info?.thumbnailUrl,
                                    null, null, message.body, null, null, null, null
                            )
                            ImageVideoViewerActivity.Companion.start(
                                    this@CombineForwardActivity,
                                    arrayListOf(args),
                                    0, null, null, false, true
                            )
                        }
                    }, null, null
            ) { it.msgtype == "m.image" }

            registerType(
                    R.layout.item_combine_forward_reference,
                    { MultiTypeAdapter.SimpleViewHolder(it) },
                    { holder, item, i ->
                        bindEventHeader(holder.itemView, mMessage.events[i - 1], i - 1)

                        // One layout serves five msgtypes, and the branch is chosen by the
                        // converted Message class; an item of any other class gets only its header
                        // bound and keeps whatever the recycled view last showed.
                        when (item) {
                            is UrlMessage -> {
                                ImageLoaders.getImageLoader()
                                        .load(holder.itemView.context, item.info.image, holder.itemView.findViewById(R.id.refImage))
                                holder.itemView.findViewById<TextView>(R.id.refTitle).text = item.info.title ?: ""
                                // The description prefers the full URL, then the domain, then an
                                // empty string.
                                holder.itemView.findViewById<TextView>(R.id.refDescription).text = item.info.url ?: item.info.domain ?: ""
                                holder.itemView.findViewById<RelativeLayout>(R.id.container_rl).setOnClickListener {
                                    WebViewActivity.start(holder.itemView.context, item.info.url, item.info.title)
                                }
                            }
                            is LocationMessage -> {
                                holder.itemView.findViewById<TextView>(R.id.refTitle).text = item.info.name ?: ""
                                holder.itemView.findViewById<TextView>(R.id.refDescription).text = item.info.address ?: ""
                                val locationView = holder.itemView.findViewById<ImageView>(R.id.refImage)
                                val lat = item.info.latitude
                                val lng = item.info.longitude

                                val ctx = holder.itemView.context
                                // Requests a square static map 40 dp on each side, converted to
                                // pixels for the current screen density.
                                val staticUrl = StaticMapUrls.buildUrl(lat, lng, 0,
                                        ctx.dip(40), ctx.dip(40), 0, null, 4 or 32 or 64, null)

                                Glide.with(locationView)
                                        .load(staticUrl)
                                        .apply(GlideOptions.circleOptions)
                                        .into(locationView)
                                // The listener is replaced on every bind, so a recycled row never
                                // opens the location of an earlier item.
                                holder.itemView.findViewById<View>(R.id.container_rl).setOnClickListener {
                                    val itemContext = holder.itemView.context
                                    // The source event's id and room id go along with the
                                    // coordinates and the serialized message, taken from events[i
                                    // - 1] at bind time.
                                    itemContext.startActivity<LocationActivity>(
                                            *LocationActivity.buildExtras(
                                                    item.info.name, item.info.address,
                                                    item.info.latitude, item.info.longitude,
                                                    mMessage.events[i - 1].eventId,
                                                    mMessage.events[i - 1].roomId,
                                                    item.msgtype,
                                                    ChatHelper.toJson(item)
                                            )
                                    )
                                }
                            }
                            is VideoMessage -> {
                                holder.itemView.findViewById<TextView>(R.id.refTitle).text = item.body
                                ImageLoaders.getImageLoader().loadWithFallback(
                                        holder.itemView.findViewById<ImageView>(R.id.refImage).context,
                                        item.info.thumbnail_url,
                                        null,
                                        holder.itemView.findViewById(R.id.refImage)
                                )
                                // A null duration is shown as 0 through
                                // DurationUtils.formatDuration.
                                holder.itemView.findViewById<TextView>(R.id.refDescription).text = DurationUtils.formatDuration(item.info.duration ?: 0)
                                holder.itemView.findViewById<RelativeLayout>(R.id.container_rl).setOnClickListener {
                                    val args = MediaViewerData(
                                            ChatHelper.toJson(item),
                                            item.msgtype,
                                            item.getUrl() ?: "",
                                            item.mimeType,
                                            item.file,
                                            item.info.thumbnail_url,
                                            null, null, item.body, null, null, null, null
                                    )

                                    ImageVideoViewerActivity.Companion.start(
                                            this@CombineForwardActivity,
                                            arrayListOf(args),
                                            0, null, null, false, true
                                    )
                                }
                            }
                            is FileMessage -> {
                                holder.itemView.findViewById<TextView>(R.id.refTitle).text = item.body
                                holder.itemView.findViewById<ImageView>(R.id.refImage)
                                        .setImageResource(FileIconMapper.getIconResource(item.body.getFileExtension() ?: ""))
                                // A missing info block or size is shown as a size of 0.
                                holder.itemView.findViewById<TextView>(R.id.refDescription).text = FileSizeFormatter.formatSize(item.info?.size ?: 0)
                                holder.itemView.findViewById<RelativeLayout>(R.id.container_rl).setOnClickListener {
                                    // Files open in SecurityViewerActivity, not the media viewer.
                                    // The extras carry the source event id and room id, the result
                                    // of the message's flag check as "isSecurity", and the
                                    // client-wide watermark option.
                                    holder.itemView.context.startActivity<SecurityViewerActivity>(
                                            "extra" to MediaViewerData(
                                                    ChatHelper.toJson(item),
                                                    item.msgtype,
                                                    item.url,
                                                    item.mimeType,
                                                    null,
                                                    null, null, null, item.body,
                                                    mMessage.events[i - 1].eventId, null, null, null
                                            ),
                                            "roomId" to mMessage.events[i - 1].roomId,
                                            "isSecurity" to MessageFlagsKt.hasFlag(item, 2),
                                            "isWaterMark" to FinoChatClient.getInstance().options.watermark.isWatermarkEnable
                                    )
                                }
                            }
                            is AppletMessage -> {
                                holder.itemView.findViewById<TextView>(R.id.refTitle).text = item.info.appTitle
                                // Cleared explicitly because this shared layout may still hold a
                                // URL, address, duration or size from an earlier bind.
                                holder.itemView.findViewById<TextView>(R.id.refDescription).text = ""
                                val locationView = holder.itemView.findViewById<ImageView>(R.id.refImage)
                                val url: JsonElement? = item.info.appInfo
                                // The image URL is read from appInfo.payload.imgUrl; if appInfo,
                                // payload or imgUrl is missing, the chain yields an empty string
                                // for Glide to load.
                                val staticUrl = url?.asJsonObject?.get("payload")?.asJsonObject?.get("imgUrl")?.asString ?: ""
                                Glide.with(locationView)
                                        .load(staticUrl)
                                        .apply(GlideOptions.circleOptions)
                                        .into(locationView)
                            }
                        }
                    }, null, null
            ) { it.msgtype == "m.url" || it.msgtype == "m.location" || it.msgtype == "m.video" || it.msgtype == "m.file" || it.msgtype == "fc.applet" }
        }
        listView.adapter = mAdapter

        // Content parsing runs on the computation scheduler. toList gathers the results in the
        // same order as events, which the position - 1 mapping depends on. The result is delivered
        // on the main thread so the adapter is touched only there.
        RxExtensionsKt.bindLifecycleSafely(Observable.fromIterable(mMessage.events)
                .subscribeOn(Schedulers.computation())
                .map {
                    JsonUtils.toMessage(it.content)
                }
                .toList()
                .observeOn(AndroidSchedulers.mainThread()), this)
                .subscribe({
                    messages.addAll(it)
                    // The header is inserted after the events so it lands at index 0; its range
                    // comes from the first and last events' originServerTs.
                    messages.add(0, TimestampMessage(mMessage.events.first().originServerTs, mMessage.events.last().originServerTs))
                    mAdapter.setItems(messages)
                }, {
                    // A parsing failure is only logged; the list stays empty and no header row is
                    // added.
                    AppLogger.logErrorWithThrowable("CombineForwardActivity", "fromIterable(mMessage.events)", it)
                })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_combine_forward, menu)
        val item_forward = menu?.findItem(R.id.forward)
        if (item_forward != null) {
            val actionView = item_forward.actionView
            if (actionView != null) {
                // A menu item with a custom action view does not trigger onOptionsItemSelected by
                // itself, so its clicks are routed there manually. throttleFirst drops further
                // taps within one second of the first, and bindToLifecycle ends the subscription
                // with the activity.
                RxView.clicks(actionView)
                        .bindToLifecycle(this)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe {
                            onOptionsItemSelected(item_forward)
                        }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.forward -> {
                // Only opens the popup anchored at the bottom of activity_hook; the actual forward
                // runs later in the popup callback.
                mPopupWindow.showAtLocation(findViewById<RelativeLayout>(R.id.activity_hook), Gravity.BOTTOM, 0, 0)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A synthetic header row built from two epoch-millisecond timestamps, with msgtype
     * "COMBINE_FORWARD_TS" so the date row type claims it.
     */
    private class TimestampMessage(start: Long, end: Long) : Message() {
        init {
            msgtype = "COMBINE_FORWARD_TS"
            val oneTS = SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(Date(start))
            val twoTS = SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(Date(end))
            // Both dates are formatted as yyyy/MM/dd in the device's default time zone. When they
            // fall on the same day the body is that single date; otherwise it is the start and end
            // dates joined by "~".
            body = if (oneTS != twoTS) "$oneTS~$twoTS" else oneTS
        }
    }
}
