/*
 * Shows the detail page for one saved net-disk item passed in through the intent: who saved it,
 * when, its tags, the room it came from, and a content area that depends on the message type.
 * onCreate sets the layout and toolbar, then calls bindDetail, which fills the header, wires the
 * tag, security-wall and operation-monitor rows, and hands off to one add*Item method that
 * inflates a view into the container FrameLayout. Two RxBus subscriptions, bound to the activity
 * lifecycle, copy tag and security-wall changes made on other screens into the in-memory
 * SpaceFile. Media views open the secure viewer route through openSecurityViewer. The audio item
 * keeps its player in a field so that onDestroy can release it.
 */
package com.syvonix.finochat.netdisk.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.TextViewerActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.intro.NetdiskIntroDialogs
import com.syvonix.finochat.netdisk.service.NetDiskService
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.event.NetDiskTagEvent
import com.syvonix.finochat.repository.event.NetDiskWallEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AudioPlayer
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.DateUtils
import com.syvonix.finochat.util.DurationUtils
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.TextUtilsKt.getFileExtension
import com.syvonix.finochat.util.replaceUrlClickBehavior
import com.syvonix.finochat.util.setVisible
import com.syvonix.utility.utils.attrColor
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import java.io.File
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage

/**
 * Registered as an ARouter route, so the screen can also be opened by path; a caller doing so must
 * supply the same extra keys that start writes, because bindDetail reads them directly.
 */
@Route(path = "/finonetdisk/spacedetail")
class SpaceDetailActivity : BaseActivity() {

    companion object SpaceDetailLauncher {
        /**
         * The three extra keys written here are read back by bindDetail, openSecurityViewer and
         * addTextMessage. groupName is treated as a room id: bindDetail resolves it with getRoom
         * and openSecurityViewer forwards it as roomId. isGroup hides the tag editor and is
         * forwarded to the security screens.
         */
        fun start(context: Context, file: SpaceFile, groupName: String?, isGroup: Boolean) {
            val intent = Intent(context, SpaceDetailActivity::class.java)
            intent.putExtra("EXTRA_DATA_OBJ", file)
            intent.putExtra("EXTRA_GROUP_NAME", groupName)
            intent.putExtra("EXTRA_IS_GROUP", isGroup)
            context.startActivity(intent)
        }
    }

    /**
     * The RxView click subscriptions below are not disposed or bound to the lifecycle, so their
     * returned Disposables are ignored; only the two RxBus streams use bindToLifecycle.
     */
    @SuppressLint("CheckResult")
    private fun bindDetail() {
        val sessionManager = ServiceLocator.getInstance().sessionManager
        val session = sessionManager.getCurrentSession()
        // Every later step dereferences this object, so the screen needs the EXTRA_DATA_OBJ extra
        // to be present.
        val dataObj = intent.getParcelableExtra<SpaceFile>("EXTRA_DATA_OBJ")

        ImageLoaders.userAvatarLoader().loadDefault(
            this,
            dataObj.from,
            findViewById(R.id.ivUserAvatar)
        )
        findViewById<TextView>(R.id.tvData).text =
                getString(
                    R.string.collected_at,
                    DateUtils.TimeFormatter.formatTime(this, dataObj.timestamp)
                )
        findViewById<TextView>(R.id.tvDisplayName).let { textView ->
            textView.text =
                    session.dataHandler.getUser(dataObj.from)?.displayname ?: dataObj.from
        }
        findViewById<ImageView>(R.id.ivUserAvatar)
            .setOnClickListener {
                // Opens the contact profile for the sender, passing the remark-aware display name;
                // a null sender becomes an empty string for the name lookup only.
                ARouter.getInstance().build("/finocontacts/friendInfo")
                    .withString("userId", dataObj.from)
                    .withString("name", RemarkManager.instance.getDisplayName(dataObj.from.orEmpty()))
                    .withBoolean("PEOPLE_NAME_FIRST", false)
                    .withInt("state", -1)
                    .navigation(this@SpaceDetailActivity)
            }


        // A null or empty list becomes null through takeIf, which shows the add_tags prompt in
        // black; otherwise the tags are joined with a full-width comma and shown in the theme's
        // normal text color. For example, ["a", "b"] is shown as "a， b".
        val updateTags: (List<String>?) -> Unit = { tags ->
            val str = tags?.takeIf { it.isNotEmpty() }?.joinToString("， ")
            findViewById<TextView>(R.id.tvTags).text =
                    str ?: getString(R.string.add_tags)
            findViewById<TextView>(R.id.tvTags).setTextColor(
                    if (str != null) attrColor(R.attr.TP_color_normal) else ContextCompat.getColor(
                        this,
                        android.R.color.black
                    )
            )
        }
        updateTags(dataObj.tag)

        // Only tag events for this item's netdiskID pass the filter. Writing the new tags back
        // into dataObj matters because the tag button below passes this same object to
        // FileTagsActivity, so a later edit starts from the current tags.
        RxBus.instance.bus.filter { it is NetDiskTagEvent }
            .cast(NetDiskTagEvent::class.java)
            .filter { it.netDiskID == dataObj.netdiskID }
            .bindToLifecycle(this)
            .subscribe {
                dataObj.tag = it.tag
                updateTags(dataObj.tag)
            }

        // The extra holds a room id, and the label shows that room's name as seen by the current
        // user; when the extra is absent the label keeps its layout text.
        intent.getStringExtra("EXTRA_GROUP_NAME")?.let {
            findViewById<TextView>(R.id.tvGroupName)
                .text = session.dataHandler.getRoom(it)
                .getName(session.myUserId)
                .orEmpty()
        }

        val isGroup = intent.getBooleanExtra("EXTRA_IS_GROUP", false)

        // Tag editing is offered only outside the group view and only to the item's owner; the two
        // separator lines are shown together with the button so the layout stays consistent.
        if (!isGroup && dataObj.owner == session.myUserId) {
            findViewById<LinearLayout>(R.id.btnAddTags).setVisible(true)
            findViewById<View>(R.id.line1).setVisible(true)
            findViewById<View>(R.id.line2).setVisible(true)
            // throttleFirst(2, SECONDS) passes the first tap and drops any further taps in the
            // next two seconds, so a double tap opens FileTagsActivity only once.
            RxView.clicks(findViewById<LinearLayout>(R.id.btnAddTags))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    startActivity<FileTagsActivity>("extra" to dataObj)
                }
        }

        findViewById<LinearLayout>(R.id.securityWallContainer).apply {
            // The row is visible only when the item has a security-wall setting and the current
            // user is its owner; either condition failing hides it.
            visibility =
                    if (dataObj.securityWall == null || dataObj.owner != session.myUserId) View.GONE else View.VISIBLE
            this@SpaceDetailActivity.findViewById<TextView>(R.id.tvSecurityWallTitle).text =
                    SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密墙设置")
            RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    SpaceDetailSecurityWall.start(this@SpaceDetailActivity, dataObj, isGroup)
                }
        }

        RxView.clicks(findViewById<ImageView>(R.id.ivWhatIsSecurityWall))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                NetdiskIntroDialogs.showSecretWallIntro(this)
            }

        findViewById<LinearLayout>(R.id.operationMonitorContainer).apply {
            // traceable is compared with true, so a null value hides the row just like false.
            val show = dataObj.owner == session.myUserId && dataObj.traceable == true
            setVisible(show)
            setOnClickListener {
                startActivity<SpaceDetailOperationMonitorActivity>(
                    "EXTRA_DATA_OBJ" to dataObj
                )
            }
        }

        RxView.clicks(findViewById<ImageView>(R.id.ivWhatIsOperationMonitor))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                NetdiskIntroDialogs.showOperationMonitorIntro(this)
            }

        // The branches are tested top to bottom and the first matching type wins. A null message
        // or any other type reaches else, which adds a text view only when the message has a body.
        val message = dataObj.getMessage<Message>()
        when (message) {
            is AudioMessage -> {
                addAudioItem(dataObj)
            }
            is ImageMessage -> {
                addImageItem(dataObj)
            }
            is VideoMessage -> {
                addVideoItem(dataObj)
            }
            is UrlMessage -> {
                // For link messages only the url from info is shown; nothing is added when info or
                // url is null.
                message.info?.url?.let(this::addLinkMessage)
            }
            is FileMessage -> {
                addFileItem(dataObj)
            }
            else -> {
                message?.body?.let(this::addTextMessage)
            }
        }

        // Only the stored field changes here. The security-wall click handler passes this same
        // object, so the next time that screen opens it starts from the new setting.
        RxBus.instance.bus.filter { it is NetDiskWallEvent }
            .cast(NetDiskWallEvent::class.java)
            .filter { dataObj.netdiskID == it.netDiskID }
            .bindToLifecycle(this)
            .subscribe {
                dataObj.securityWall = it.securityWall
            }
    }

    /**
     * Forwards the current isGroup flag. The roomId extra is added only when the group-name extra
     * is present and not empty, so the viewer cannot tell a missing room from an empty one.
     */
    private fun openSecurityViewer(mediaViewerData: MediaViewerData, obj: SpaceFile) {
        val isGroup = intent.getBooleanExtra("EXTRA_IS_GROUP", false)
        val arouter = ARouter.getInstance()
            .build("/finoroom/securityViewerActivity")
            .withParcelable("extra", mediaViewerData)
            .withParcelable("file", obj)
            .withBoolean("isGroup", isGroup)
        val roomId = intent.getStringExtra("EXTRA_GROUP_NAME")
        if (!(roomId == null || roomId.isEmpty())) {
            arouter.withString("roomId", roomId)
        }
        arouter.navigation(this)
    }

    /**
     * Files use the same generic card that images and videos fall back to when they are behind a
     * security wall.
     */
    private fun addFileItem(dataObj: SpaceFile) {
        addFileItemView(dataObj)
    }

    /**
     * Reads the duration from the file on disk and formats it, so the label stays unchanged until
     * the file has been downloaded.
     */
    private fun setDurationText(audioFile: File, tvDuration: TextView) {
        val filePath = audioFile.absolutePath
        val duration = DurationUtils.getFileDuration(filePath)
        tvDuration.text = DurationUtils.formatDuration(duration)
    }

    /**
     * The view is inflated with attachToRoot false and then added explicitly. Tapping it opens the
     * full text in TextViewerActivity together with the group extra.
     */
    private fun addTextMessage(b: String) {
        val mTextView = layoutInflater
            .inflate(
                R.layout.fc_item_msg_text,
                findViewById(R.id.container),
                false
            ) as TextView

        mTextView.text = b

        mTextView.setBackgroundResource(R.drawable.selector_click)
        mTextView.setOnClickListener {
            val groupName = intent.getStringExtra("EXTRA_GROUP_NAME")
            TextViewerActivity.start(this, b, false, groupName)
        }

        findViewById<FrameLayout>(R.id.container)
            .addView(mTextView)
    }

    /**
     * Builds the generic file card. For files a type icon is always used. For images and videos a
     * thumbnail URL is used only when the item has no security wall; a walled item gets a type
     * icon instead, so no preview of its content is loaded.
     */
    private fun addFileItemView(b: SpaceFile) {
        layoutInflater.inflate(
            R.layout.fc_view_space_detail_file,
            findViewById<FrameLayout>(R.id.container),
            false
        ).apply {
            // Inside apply, `this` is the inflated card, so the unqualified findViewById calls
            // below search the card rather than the whole activity.
            this@SpaceDetailActivity.findViewById<FrameLayout>(R.id.container).addView(this)

            val icon_ = findViewById<ImageView>(R.id.icon)
            val tvTitle = findViewById<TextView>(R.id.title)
            val tvSize = findViewById<TextView>(R.id.size)

            // either a thumbnail url or a file type icon is shown
            var url: String? = null
            var icon: Int? = null
            val msg = b.getMessage<Message>()
            val size: String?
            when (msg) {
                is FileMessage -> {
                    // A missing size is formatted as zero, not left blank.
                    size = FileSizeFormatter.formatSize(msg.info.size ?: 0)
                    icon = FileIconMapper.getIconResource(getFileExtension(msg.body).orEmpty())
                }
                is ImageMessage -> {
                    size = FileSizeFormatter.formatSize(msg.info.size ?: 0)
                    if (b.securityWall == null) {
                        url = NetDiskService.getThumbnailUrl(b.netdiskID)
                    } else {
                        icon = FileIconMapper.getIconResource(getFileExtension(msg.body).orEmpty())
                    }
                }
                is VideoMessage -> {
                    size = FileSizeFormatter.formatSize(msg.info.size ?: 0)
                    if (b.securityWall == null) {
                        // Unlike the image branch, which builds the thumbnail URL from netdiskID,
                        // video thumbnails come from the message's own thumbnail URL; a missing
                        // one is passed on as an empty string.
                        url = NetDiskService.getDownloadUrl(msg.getThumbnailUrl() ?: "")
                    } else {
                        icon = FileIconMapper.getIconResource(getFileExtension(msg.body).orEmpty())
                    }
                }
                else -> {
                    size = null
                }
            }

            tvTitle.text = msg?.displayTitle()
            tvSize.text = size.orEmpty()

            // The icon is checked first; in each branch at most one of icon and url is set, and
            // for other message types neither is set, so the image stays empty.
            if (icon != null) {
                Glide.with(icon_)
                    .load(icon)
                    .into(icon_)
            } else if (url != null) {
                // Loads the thumbnail sized with 90 dp converted to pixels by dip, which keeps the
                // card's image small whatever the source resolution.
                ImageLoaders.getImageLoader()
                    .loadSized(
                        this@SpaceDetailActivity,
                        url,
                        icon_,
                        this@SpaceDetailActivity.dip(90),
                        0
                    )
            }
            setOnClickListener {
                // The viewer receives the raw content, type, netdiskID, media mime type and body;
                // the other positional arguments are null. The same SpaceFile is passed so the
                // viewer can apply its security-wall setting.
                openSecurityViewer(
                    MediaViewerData(
                        b.content ?: "",
                        b.type,
                        b.netdiskID,
                        b.getMessage<MediaMessage>()?.mimeType,
                        null, null, null, null,
                        b.getMessage<MediaMessage>()?.body,
                        null, null, null, null
                    ),
                    b
                )
            }
        }
    }

    private fun addLinkMessage(s: String) {
        val mTextView = layoutInflater
            .inflate(
                R.layout.fc_item_msg_text,
                findViewById(R.id.container),
                false
            ) as TextView
        mTextView.text = s
        // A fixed color is set so the link stands out from plain text, and replaceUrlClickBehavior
        // changes how taps on the URL inside the text are handled.
        mTextView.setTextColor(Color.parseColor("#517ECF"))
        mTextView.replaceUrlClickBehavior()
        findViewById<FrameLayout>(R.id.container)
            .addView(mTextView)
    }

    private fun addAudioItem(obj: SpaceFile) {
        // The audio is addressed by its net-disk download URL, and the media cache is looked up by
        // that URL together with the fixed audio/amr mime type in every call below.
        val url = NetDiskService.getDownloadUrl(obj.netdiskID)
        val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()
        val mediasCache = session.mediasCache
        val sAudioPlayer = AudioPlayer
        val sAudioPlayer2 = AudioPlayer(applicationContext)
        // Stored in the field so onDestroy can release it; each call creates a new player.
        audioPlayer = sAudioPlayer2
        layoutInflater.inflate(
            R.layout.fc_view_space_detail_audio,
            findViewById<FrameLayout>(R.id.container), false
        ).apply {
            this@SpaceDetailActivity.findViewById<FrameLayout>(R.id.container).addView(this)

            val tvDuration = findViewById<TextView>(R.id.duration)
            val ivPlay = findViewById<ImageView>(R.id.ic_play)
            val pbProgress = findViewById<ProgressBar>(R.id.progress)

            var audioFile = mediasCache.mediaCacheFile(url, "audio/amr")

            // An existing download id is reused only when the cache reports a progress of zero or
            // more for it; a negative value is treated as no active download, and the id is
            // dropped.
            var downloadId: String? =
                mediasCache.downloadIdFromUrl(url)
                    .takeIf { mediasCache.getProgressValueForDownloadId(it) >= 0 }

            val isAudioDownloaded = audioFile != null
            // Example: when the file is not cached and no active download exists, a new download
            // is started and its id is used for the listener below; when the file is already
            // cached, no download is started.
            if (!isAudioDownloaded && downloadId == null) {
                downloadId = mediasCache.downloadMedia(
                    this@SpaceDetailActivity,
                    session.homeServerConfig,
                    url,
                    "audio/amr",
                    null
                )
            }

            // voice message file is not yet downloaded
            if (downloadId != null) {
                mediasCache.addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                    override fun onDownloadComplete(downloadId: String?) {
                        val mediaFile = mediasCache.mediaCacheFile(url, "audio/amr")
                        // The downloaded file is kept in audioFile so that onStop can read its
                        // duration again later.
                        audioFile = mediaFile
                        setDurationText(mediaFile, tvDuration)
                    }
                })
            }

            // voice message is already downloaded
            if (isAudioDownloaded) {
                setDurationText(audioFile, tvDuration)
            }

            // onProgress sets the bar from the playback position and shows the total length;
            // onStop resets the bar and the play icon and restores the label to the file's
            // duration.
            val callbackVoice = object : AudioPlayer.AudioPlayerCallback() {
                override fun onStart() {
                    pbProgress.progress = 0
                    ivPlay.setImageResource(R.drawable.pause_white)
                }

                override fun onProgress(percent: Int, position: Int, total: Int) {
                    pbProgress.progress = position
                    tvDuration.text = DurationUtils.formatDuration(total.toLong())
                }

                override fun onStop() {
                    pbProgress.progress = 0
                    setDurationText(audioFile, tvDuration)
                    ivPlay.setImageResource(R.drawable.play_white)
                }
            }

            // setup click listeners
            ivPlay.setOnClickListener {
                val file = mediasCache.mediaCacheFile(url, "audio/amr")
                if (file != null) {
                    // media file cached
                    val filePath = file.absolutePath
                    // A tap on the clip that is already loaded toggles between pause and resume
                    // and swaps the icon; a tap on any other file starts new playback, which
                    // resets the bar through onStart.
                    val isCurrentVoice = sAudioPlayer2.isCurrentUrl(filePath)
                    if (isCurrentVoice) {
                        val btnRes: Int
                        if (sAudioPlayer2.isPlaying) {
                            sAudioPlayer2.pause()
                            btnRes = R.drawable.play_white
                        } else {
                            sAudioPlayer2.resume()
                            btnRes = R.drawable.pause_white
                        }
                        ivPlay.setImageResource(btnRes)
                    } else {
                        sAudioPlayer2.playAudio(filePath, callbackVoice)
                    }
                } else {
                    // media file not cached, play it once the download completes
                    val downloadId1 = mediasCache.downloadIdFromUrl(url)
                    mediasCache.addDownloadListener(downloadId1, object : MXMediaDownloadListener() {
                        override fun onDownloadComplete(downloadId: String?) {
                            val mediaFile = mediasCache.mediaCacheFile(url, "audio/amr")
                            val path = mediaFile.absolutePath
                            sAudioPlayer2.playAudio(path, callbackVoice)
                        }
                    })
                }
            }
        }
    }

    /**
     * Items behind a security wall are shown as a generic file card instead of an image preview.
     */
    private fun addImageItem(obj: SpaceFile) {

        if (obj.securityWall != null) {
            addFileItemView(obj)
            return
        }

        val iv = ImageView(this)
        iv.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // FIT_START with adjustViewBounds keeps the image's aspect ratio and aligns it to the
        // top-left of the wrap-content view.
        iv.scaleType = ImageView.ScaleType.FIT_START
        iv.adjustViewBounds = true
        val url = NetDiskService.getThumbnailUrl(obj.netdiskID)
        ImageLoaders.getImageLoader()
            .loadWithFallback(iv.context, url, null, iv)
        iv.setOnClickListener {
            // Falls back to image/jpeg as the mime type when the message is missing or has no mime
            // type.
            openSecurityViewer(
                MediaViewerData(
                    obj.content ?: "",
                    obj.type,
                    obj.netdiskID,
                    obj.getMessage<ImageMessage>()
                        ?.mimeType ?: "image/jpeg",
                    null, null, null, null,
                    obj.getMessage<ImageMessage>()?.body,
                    null, null, null, null
                ),
                obj
            )
        }
        findViewById<FrameLayout>(R.id.container)
            .addView(iv)
    }

    private fun addVideoItem(obj: SpaceFile) {

        if (obj.securityWall != null) {
            addFileItemView(obj)
            return
        }

        // bindDetail calls this only from its VideoMessage branch, which is why the message can be
        // read as non-null here.
        val video = obj.getMessage<VideoMessage>()!!

        val view = layoutInflater
            .inflate(
                R.layout.fc_view_space_detail_video,
                findViewById<FrameLayout>(R.id.container),
                false
            )

        view.findViewById<ImageView>(R.id.ic_play).visibility = View.VISIBLE

        val thumbnailUrl = video.getThumbnailUrl()
        // Without a thumbnail URL the image view stays empty, but the play icon and the tap
        // handler are still set up.
        if (thumbnailUrl != null) {
            view.findViewById<ImageView>(R.id.msg_image).let {
                val url = NetDiskService.getDownloadUrl(thumbnailUrl)
                ImageLoaders.getImageLoader()
                    .loadWithFallback(it.context, url, null, it)
                it.scaleType = ImageView.ScaleType.FIT_START
                it.adjustViewBounds = true
            }
        }

        view.setOnClickListener {
            // Unlike the other items, the video is passed to the viewer as a JSON string with its
            // thumbnail URL and thumbnail mime type, so the viewer can show a poster image before
            // playback.
            openSecurityViewer(
                MediaViewerData(
                    ChatHelper.toJson(video),
                    video.msgtype,
                    obj.netdiskID,
                    video.info.mimetype,
                    null,
                    video.getThumbnailUrl() ?: "",
                    video.info.thumbnail_info?.mimetype,
                    null,
                    video.body,
                    null, null, null, null
                ),
                obj
            )
        }

        findViewById<FrameLayout>(R.id.container)
            .addView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before bindDetail runs, because every step there looks up views
        // by id.
        setContentView(R.layout.fc_activity_space_detail)
        initToolBar(findViewById(R.id.toolbar) as Toolbar)
        bindDetail()
    }

    /**
     * Stays null unless an audio item was built, which is why onDestroy uses a null-safe call.
     */
    private var audioPlayer: AudioPlayer? = null

    override fun onDestroy() {
        // The player is released and the field cleared before super.onDestroy.
        audioPlayer?.onDestroy()
        audioPlayer = null
        super.onDestroy()
    }
}
