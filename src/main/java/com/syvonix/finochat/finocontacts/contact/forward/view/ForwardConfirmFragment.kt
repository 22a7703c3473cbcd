/*
 * Shows a dialog that confirms a forward before it is sent. It finds the target rooms from the
 * parcelled payload, draws a preview of the content being forwarded, and on confirm passes the
 * payload, rooms and typed note to ForwardService, then finishes the host activity. Room summaries
 * come from the current session's store; they are gathered into a HashSet and then copied into
 * mSummariesList. Previews are inflated into viewContainer, and some of them swap messagePanel for
 * textPanel, batchPanel or roomsPanel, each of which has an icon that swaps back. onViewCreated
 * must fill mSummariesList before the preview list, flow layout and confirm handler read it.
 * Callers open the dialog through the companion show.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.forward.adapter.RoomPreviewAdapter
import com.syvonix.finochat.finocontacts.contact.forward.preview.PreviewAdapter
import com.syvonix.finochat.finocontacts.contact.forward.send.ForwardService
import com.syvonix.finochat.finocontactsapi.ContactsApiMarker
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardBatch
import com.syvonix.finochat.model.forward.ForwardCombine
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.forward.ForwardEventId
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.model.forward.ForwardUrl
import com.syvonix.finochat.modules.base.ThemedFragment
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.avatar.glide.MediaUrl
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.setVisible
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jakewharton.rxbinding2.view.RxView
import com.makeramen.roundedimageview.RoundedImageView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.finocontacts_dialog_forward.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.model.message.AppletMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

class ForwardConfirmFragment : ThemedFragment() {

    /**
     * Resolved on first use from the current session, with a non-null assertion, so touching it
     * when no session exists throws. Every preview and room lookup below reads through this store.
     */
    private val mStore by lazy {
        ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler.store
    }
    /**
     * Read once, lazily, from the "PAYLOAD" argument. showForwardPayload reads the same argument
     * again on its own rather than using this property.
     */
    private val payload: BaseForwardModel? by lazy { arguments?.getParcelable<BaseForwardModel>("PAYLOAD") }
    private var apiService: ContactsApiMarker? = null
    private lateinit var mAdapter: RoomPreviewAdapter
    /**
     * Only assigned in initBatchList, which runs only for batches whose size is not 1, so
     * showBatch must always follow initBatchList.
     */
    private lateinit var mBatchAdapter: PreviewAdapter
    /**
     * Assigned in onViewCreated before any listener can fire; the touch listener, the flow layout
     * and the confirm handler all read it.
     */
    private lateinit var mSummariesList: ArrayList<RoomSummary>

    private fun inflateMultiTypePreview(type: String, content: String): View {
        // Because attachToRoot is true, inflate returns viewContainer itself rather than the new
        // row, so the lookup and any listener set by callers act on the container.
        val view = layoutInflater.inflate(
            R.layout.finocontacts_view_forward_text,
            viewContainer, true
        )

        val tip =
            getString(R.string.finocontacts_forward_message_preview_multi_type).format(type, content)
        view.findViewById<TextView>(R.id.text).text = tip
        return view
    }

    /**
     * 逐条转发 弹窗
     */
    private fun showBatch(forward: ForwardBatch) {
        val previewView = inflateMultiTypePreview(
            "逐条转发",
            "共${forward.eventContent.size}条信息"
        )
        previewView.findViewById<ImageView>(R.id.arrow).setVisible(true)
        // Tapping the preview hides the message panel, shows the batch list and refreshes the
        // adapter so it draws the items set below.
        previewView.setOnClickListener {
            // 显示消息列表
            messagePanel.setVisible(false)
            batchPanel.setVisible(true)
            mBatchAdapter.notifyDataSetChanged()
        }

        batchIcon.setOnClickListener {
            messagePanel.setVisible(true)
            batchPanel.setVisible(false)
        }

        // Each event string is parsed to a JsonElement with the shared chat Gson and converted to
        // a Message by JsonUtils. The resulting list replaces the adapter's items.
        mBatchAdapter.setItems(
            forward.eventContent
                .map {
                    JsonUtils.toMessage(
                        ChatHelper.getGson().fromJson(
                            it,
                            JsonElement::class.java
                        )
                    )
                }
                .toMutableList()
        )
    }

    private fun updateTitle(count: Int?) {
        // A missing argument bundle is treated as mode 0.
        val mode = arguments?.getInt("FORWARD_MODE") ?: 0
        // Mode 0 gives the single-target title. Any other mode uses the multiple-target format
        // with the count in parentheses, e.g. a count of 3 becomes "(3)".
        title.text =
            if (mode == 0)
                getString(R.string.finocontacts_send_to_single)
            else getString(R.string.finocontacts_send_to_multiple).format("($count)")
    }

    /**
     * Maps contact ids to their friend rooms and adds those rooms' summaries to the given set. A
     * null payload or a null contact list leaves the set unchanged.
     */
    private fun collectContactRooms(rooms: HashSet<RoomSummary>) {

        payload?.contactsList
            ?.asSequence()
            ?.mapNotNull {
                // Each contact id is looked up as a FriendDao row by ToFcid; unique() returns one
                // row or null, and a contact with no friend row is left out.
                DatabaseHolder.INSTANCE.daoSession
                    .friendDao.queryBuilder()
                    .where(FriendDao.Properties.ToFcid.eq(it))
                    .unique()
            }
            ?.map { mStore.getSummary(it.roomId) }
            ?.toCollection(rooms)
    }

    /**
     * Room ids are turned into summaries straight from the store, with no friend lookup.
     */
    private fun collectRoomSummaries(rooms: HashSet<RoomSummary>) {
        payload?.roomsList?.asSequence()
            ?.map { mStore.getSummary(it) }
            ?.toCollection(rooms)

    }

    private fun showAppletPreview(applet: AppletMessage) {
        val view = layoutInflater.inflate(
            R.layout.finocontacts_view_forward_applet,
            viewContainer, true
        )
        view.findViewById<TextView>(R.id.title).text = applet.info.appTitle

        // A thumbnail that is not an http or https URL is resolved through the session's content
        // manager into a downloadable URL. If there is no session or content manager, an empty
        // string is used instead.
        var appThumbnail = applet.info.appThumbnail
        if (!URLUtil.isHttpUrl(appThumbnail) && !URLUtil.isHttpsUrl(appThumbnail)) {
            val session = ServiceLocator.getInstance().sessionManager.currentSession
            val contentManager = session?.contentManager
            val downloadableUrl = if (session != null && contentManager != null) {
                contentManager.getDownloadableUrl(appThumbnail, false)
            } else null
            appThumbnail = downloadableUrl ?: ""
        }
        val imageView = view.findViewById<ImageView>(R.id.img)
        val placeholder = R.drawable.fc_default_applet_cover
        // The same placeholder serves while loading, on error and for a null model. override(70)
        // requests a 70×70 pixel target.
        val builder = RequestOptions()
            .placeholder(placeholder)
            .error(placeholder)
            .fallback(placeholder)
            .override(70)
            .autoClone()
        Glide.with(imageView).load(appThumbnail).apply(builder).into(imageView)
    }

    private fun showImagePreview(imageMessage: ImageMessage) {
        // When the message carries flag 2, only a text row is shown, with a label run through
        // SecurityWallHelper, and the image itself is never loaded.
        if (MessageFlagsKt.hasFlag(imageMessage, 2)) {
            val content = SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密盘图片")
            inflateMultiTypePreview(content, imageMessage.body)
            return
        }
        val view = layoutInflater.inflate(
            R.layout.finocontacts_view_forward_image,
            viewContainer, true
        ).findViewById<RoundedImageView>(R.id.img)
        Glide.with(this)
            .load(MediaUrl(imageMessage.url, false, null))
            .into(view)
    }

    private fun showMessagePreview(message: Message) {
        // The casts rely on the msgtype matching the message subclass. Every type other than image
        // and applet falls through to the text-style preview.
        when (message.msgtype) {
            "m.image" -> showImagePreview(message as ImageMessage)
            "fc.applet" -> showAppletPreview(message as AppletMessage)
            else -> showTextPreview(message)
        }
    }

    private fun showTextPreview(message: Message) {
        // Maps known msgtypes to a localized label. Any other type gets the generic "消息" label.
        val type = when (message.msgtype) {
            "m.text" -> getString(R.string.fc_text)
            "m.file" -> getString(R.string.file)
            "m.audio" -> getString(R.string.audio)
            "m.video" -> getString(R.string.message_type_video)
            "m.url" -> getString(R.string.link)
            "m.location" -> getString(R.string.finosdkcommon_location)
            "m.combine_forward" -> getString(R.string.message_combine_forward_chat_record)
            else -> "消息"
        }

        val view = layoutInflater.inflate(
            R.layout.finocontacts_view_forward_text,
            viewContainer, true
        )
        val tip =
            getString(R.string.finocontacts_forward_message_preview_multi_type).format(
                type,
                message.body ?: ""
            )
        view.findViewById<TextView>(R.id.text).text = tip
        // Only text messages get the tappable arrow and a full preview in textPanel. Other types
        // show just the one-line summary.
        if (message.isTextMessage()) {
            // 显示消息预览
            textPreview.text = tip
            view.findViewById<ImageView>(R.id.arrow).setVisible(true)
            textIcon.setOnClickListener {
                messagePanel.setVisible(true)
                textPanel.setVisible(false)
            }
            view.setOnClickListener {
                messagePanel.setVisible(false)
                textPanel.setVisible(true)
            }
        }

    }

    private fun showForwardPayload() {
        val forward = arguments?.getParcelable<BaseForwardModel>("PAYLOAD")
        // Each branch either yields a Message for showMessagePreview or draws its own preview and
        // returns early.
        val message = when (forward) {
            is ForwardContent -> {
                val json = ChatHelper.getGson().fromJson(forward.content, JsonObject::class.java)
                // Content may be a whole event whose message is nested under "content", or the
                // message object itself. Both shapes are accepted.
                JsonUtils.toMessage(if (json.has("content")) json.getAsJsonObject("content") else json)
            }
            is ForwardText -> {

                val view = layoutInflater.inflate(
                    R.layout.finocontacts_view_forward_text,
                    viewContainer, true
                )

                view.findViewById<TextView>(R.id.text).text =
                    getString(R.string.finocontacts_forward_message_url_text).format(forward.text)
                view.findViewById<ImageView>(R.id.arrow).setVisible(true)
                // 显示消息预览
                textPreview.text = forward.text
                textIcon.setOnClickListener {
                    messagePanel.setVisible(true)
                    textPanel.setVisible(false)
                }
                view.setOnClickListener {
                    messagePanel.setVisible(false)
                    textPanel.setVisible(true)
                }
                return
            }
            is ForwardUrl -> {
                layoutInflater.inflate(
                    R.layout.finocontacts_view_forward_text,
                    viewContainer, true
                ).findViewById<TextView>(R.id.text).text =
                    getString(R.string.finocontacts_forward_message_url_preview).format(forward.url)
                return
            }
            is ForwardEventId -> {
                // Looks up the stored event by id in its source room and converts the event's
                // content.
                mStore.getEvent(forward.eventId, forward.fromRoomId)
                    .let { JsonUtils.toMessage(it.content) }
            }
            is ForwardBatch -> {
                // Any size other than 1, including an empty batch, goes to the list view. A single
                // event is previewed like a normal message.
                if (forward.eventContent.size != 1) {
                    initBatchList()
                    showBatch(forward)
                    return
                } else JsonUtils.toMessage(JsonParser().parse(forward.eventContent[0]))
            }
            is ForwardCombine -> JsonUtils.toMessage(JsonParser().parse(forward.eventContent))
            else -> {
                // Unknown payload types show a toast and render no preview.
                activity.toast("未知类型")
                return
            }
        }
        showMessagePreview(message)
    }

    private fun initBatchList() {
        mBatchAdapter = PreviewAdapter(context!!)
        batchList.layoutManager = LinearLayoutManager(context)
        batchList.adapter = mBatchAdapter
    }

    private fun initPreviewList() {

        mAdapter = RoomPreviewAdapter(context!!)

        // Selected rooms scroll horizontally as a strip of previews.
        previewList.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        previewList.adapter = mAdapter
        // Only ACTION_UP is consumed. It opens the rooms panel when there is at least one room,
        // and every other action returns false, so scrolling still reaches the RecyclerView.
        previewList.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    if (mSummariesList.isNotEmpty()) {
                        // 显示房间列表
                        messagePanel.setVisible(false)
                        roomsPanel.setVisible(true)
                    }
                    true
                }
                else -> false
            }
        }

        mAdapter.setRooms(mSummariesList)
        updateTitle(mSummariesList.size)
        // The arrow hint appears only when there are 2 or more target rooms.
        arrow.setVisible(mSummariesList.size >= 2)
    }

    private fun initFlowLayout() {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Every tag shares this one params object, with 5dp of right and bottom spacing.
            setMargins(0, 0, activity.dip(5), activity.dip(5))
        }

        flowLayout.adapter = object : TagAdapter<RoomSummary>(mSummariesList) {
            override fun getView(parent: FlowLayout?, position: Int, summary: RoomSummary): View {
                // Each tag resolves its Room from the store by the summary's roomId, then uses
                // that room for the avatar and the display name.
                return mStore.getRoom(summary.roomId).let { room ->
                    val view = layoutInflater.inflate(
                        R.layout.finocontacts_item_forward_room_info_preview,
                        parent,
                        false
                    )
                    view.findViewById<ImageView>(R.id.avatar).let {
                        val ctx = this@ForwardConfirmFragment.context!!
                        val session = ServiceLocator.getInstance().sessionManager
                            .currentSession!!

                        ImageLoaders.getRoomAvatarLoader().loadRoomWithSummary(ctx, session, room, null, it, true)
                    }
                    view.findViewById<TextView>(R.id.name).text = RoomHelper.getRoomDisplayName(
                        this@ForwardConfirmFragment.context,
                        ServiceLocator.getInstance().sessionManager.currentSession!!,
                        room
                    )
                    view.layoutParams = params
                    return@let view
                }
            }
        }

        backIcon.setOnClickListener {
            // 显示消息列表
            messagePanel.setVisible(true)
            roomsPanel.setVisible(false)
        }
    }

    private fun loadSummaries(): ArrayList<RoomSummary> {
        // The destination string chooses the sources: "Contacts" uses friend rooms, "Room" uses
        // room ids, and "MIXED" uses both. Any other value, or a null payload or destination,
        // gives an empty list.
        return payload?.destination?.let { des ->
            val coll = HashSet<RoomSummary>()
            when (des) {
                "Contacts" -> {
                    collectContactRooms(coll)
                }
                "Room" -> {
                    collectRoomSummaries(coll)
                }
                "MIXED" -> {
                    collectContactRooms(coll)
                    collectRoomSummaries(coll)
                }
                else -> {
                }
            }

            ArrayList(coll)

        } ?: ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Removes the dialog title and makes the window background transparent, so only the
        // inflated layout is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return inflater.inflate(R.layout.finocontacts_dialog_forward, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // Width is 90% of the screen width, truncated, e.g. 1080 px gives 972 px. Height wraps the
        // content.
        dialog.window?.setLayout((dm.widthPixels * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)

    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because initPreviewList, initFlowLayout and the confirm handler all read
        // mSummariesList.
        mSummariesList = loadSummaries()
        showForwardPayload()
        initPreviewList()
        initFlowLayout()
        btnCancel.setOnClickListener {
            dismiss()
        }

        // throttleFirst lets the first click through and drops any further clicks within the next
        // 2 seconds, so quick repeated taps do not start a second send.
        RxView.clicks(btnConfirm)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // With no target rooms, a toast asks the user to pick a room and the dialog stays
                // open.
                if (mSummariesList.isEmpty()) {
                    activity.toast("请选择会话房间")
                } else {
                    // The text typed in leavedMessage is passed along with the payload and rooms.
                    ForwardService(
                        activity,
                        payload,
                        mSummariesList,
                        leavedMessage.text.toString()
                    ).send()
                    // After the send starts, the soft keyboard is hidden and the host activity
                    // finishes with RESULT_OK, rather than the dialog simply being dismissed.
                    ActivityLifecycleUtils.hideSoftInput(activity!!)
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }

            }
    }

    companion object {
        /**
         * Packs the mode and payload into arguments under the same keys that updateTitle and the
         * payload readers use. apiService is set on the instance directly rather than through the
         * bundle.
         */
        fun show(
            mode: Int,
            manager: FragmentManager,
            payload: BaseForwardModel,
            apiService: ContactsApiMarker? = null
        ) {
            val bundle = Bundle()
            bundle.putInt("FORWARD_MODE", mode)
            bundle.putParcelable("PAYLOAD", payload)

            ForwardConfirmFragment().also {
                it.apiService = apiService
                it.arguments = bundle
                it.show(manager, "ForwardConfirmFragment")
            }
        }
    }


}
