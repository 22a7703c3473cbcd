/*
 * Shows a room's images and videos in a four-column grid, fetched page by page from the session's
 * media search. Each page of search events is grouped by a date label and merged into itemsByDate.
 * Each grid row is laid out as one date cell (a header or a blank) followed by three media cells.
 * The flattened map is then resubmitted to the adapter. Scrolling to the last cell requests the
 * next page with the nextBatch token from the previous response. Tapping a media cell opens a
 * single-item secure viewer for flag-2 messages, or a swipeable viewer over all other loaded
 * media.
 */
package com.syvonix.finochatmessage.chat.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.repository.matrix.isWatermarkEnabled
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.ImageVideoAdapter
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel
import com.syvonix.finochatmessage.model.ImageAndVideoDateModel
import com.syvonix.finochatmessage.model.ImageAndVideoMediaModel
import io.reactivex.Single
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_image_and_video.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse
import org.gallarel.androidsdk.util.JsonUtils

class ImageAndVideoActivity : BaseActivity() {
    /**
     * Read lazily from the "roomId" extra that start puts on the intent; used for the search, the
     * watermark lookup and the viewer extras.
     */
    private val roomId by lazy { intent.getStringExtra("roomId") }

    /**
     * Pagination token from the last successful search. It is null before the first page, since
     * the first request sends null. It is null again once the server returns no next batch, after
     * which load-more only shows the no-more-data toast.
     */
    private var nextBatch: String? = null

    /**
     * Stops loadMore from firing repeatedly while the last cell stays visible. It is set when a
     * load starts and cleared only by a later downward scroll that ends before the last cell, not
     * by the request finishing.
     */
    private var loadingMore = false

    private lateinit var adapter: ImageVideoAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Maps each date label to its section's cells: header, media, blank row starters and padding.
     * Sections keep first-seen order because mutableMapOf keeps insertion order. This map is the
     * single source flattened into both the adapter list and the viewer list.
     */
    private val itemsByDate = mutableMapOf<String, MutableList<BaseImageAndVideoModel>>()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Upward or zero-distance scrolls never trigger paging.
            if (dy <= 0) {
                return
            }
            val lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition()
            AppLogger.logger.logInfo("ImageAndVideoActivity", "lastVisibleItemPosition : $lastVisibleItemPosition & itemCount : ${adapter.itemCount} & nextBatch : $nextBatch")
            // The bottom is reached when the last visible position is the adapter's last index,
            // e.g. position 11 with 12 cells.
            if (lastVisibleItemPosition == adapter.itemCount - 1) {
                if (!loadingMore) {
                    loadingMore = true
                    loadMore()
                }
            } else {
                loadingMore = false
            }
        }
    }

    /**
     * Shared formatters used only by formatDateLabel; "ww" is week of year under the Chinese
     * locale's week rules.
     */
    private val yearFormat = SimpleDateFormat("yyyy", Locale.CHINA)
    private val weekFormat = SimpleDateFormat("ww", Locale.CHINA)
    private val monthFormat = SimpleDateFormat("MM", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_and_video)
        setupViews()
        loadInitial()
    }

    // 按“本周/本月”为标签分段（其他月仅显示 YYYY/MM）
    private fun formatDateLabel(time: Long): String {
        val nowDate = Date(System.currentTimeMillis())
        val nowYear = yearFormat.format(nowDate).toInt()
        val nowWeek = weekFormat.format(nowDate).toInt()
        val nowMonth = monthFormat.format(nowDate).toInt()

        val date = Date(time)
        val thenYear = yearFormat.format(date).toInt()
        val thenWeek = weekFormat.format(date).toInt()
        val thenMonthStr = monthFormat.format(date)

        // Year and week are folded into one key so the same week number in different years does
        // not match.
        val nowYW = nowYear * 52 + nowWeek
        val thenYW = thenYear * 52 + thenWeek
        return when {
            nowYW == thenYW -> "本周"
            // The same-month label applies only when the week differs. The fallback label keeps
            // the month's two-digit text, such as 03.
            nowYear == thenYear && nowMonth == thenMonthStr.toInt() -> "这个月"
            else -> "$thenYear/$thenMonthStr"
        }
    }

    // 将一个分段列表切为 4 列，并插入占位
    private fun buildSection(label: String, items: List<BaseImageAndVideoModel>): MutableList<BaseImageAndVideoModel> {
        val sectionList = mutableListOf<BaseImageAndVideoModel>()
        val sectionHeader = ImageAndVideoDateModel(label)
        sectionList.add(0, sectionHeader)
        sectionList.addAll(items)
        // Rows are one date cell plus three media cells, so items are counted in threes, and
        // insertIndex is how many blank date cells start the later rows. With 7 items, mod is 2
        // and rem is 1, so blanks go to indices 4 and 8, giving [H,m1,m2,m3,B,m4,m5,m6,B,m7]. Two
        // padding cells then make 12 cells, three full rows. With 6 items (rem 0), only one blank
        // is inserted.
        val mod = items.size / 3
        val rem = items.size % 3
        val insertIndex = if (mod > 0) {
            if (rem > 0) mod else mod - 1
        } else 0
        if (insertIndex > 0) {
            // Inserting in increasing order works because each earlier insert shifts the later
            // items by one, which lands the next blank on the next multiple of four.
            for (i in 1..insertIndex) {
                sectionList.add(i * 4, ImageAndVideoDateModel(""))
            }
        }
        // Padding cells wrap an empty Event whose originServerTs is 0; mergeSection and
        // buildMediaViewerData use that value to recognise and drop them.
        if (rem > 0) for (i in 1..(3 - rem)) sectionList.add(ImageAndVideoMediaModel(Event()))
        return sectionList
    }

    @SuppressLint("CheckResult")
    private fun onItemClick(view: View, model: BaseImageAndVideoModel) {
        // Header and blank row-starter cells do nothing when tapped.
        if (model.type == "date") {
            return
        }
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val room = session.dataHandler.getRoom(roomId)
        // The watermark needs both the room's own setting and the client-wide watermark option; a
        // room missing from the data handler turns it off.
        val enableWaterMask = room != null &&
                room.isWatermarkEnabled && FinoChatClient.getInstance()
            .options.watermark.isWatermarkEnable

        val item = (model as ImageAndVideoMediaModel).data

        val message = JsonUtils.toMessage(item.content) as MediaMessage

        // 带安全标志的消息用安全查看器打开
        if (MessageFlagsKt.hasFlag(message, 2)) {
            val file: EncryptedFileInfo?
            val hasOriginalImage: Boolean?
            val fileSize: Long?
            when (message) {
                is ImageMessage -> {
                    file = message.file
                    hasOriginalImage = message.hasOriginalImage
                    fileSize = message.info.size
                }
                is VideoMessage -> {
                    file = message.file
                    hasOriginalImage = false
                    fileSize = message.info.size
                }
                is FileMessage -> {
                    file = message.file
                    hasOriginalImage = false
                    fileSize = message.info.size
                }
                else -> {
                    file = null
                    hasOriginalImage = false
                    fileSize = 0L
                }
            }
            val mediaData = MediaViewerData(
                ChatHelper.toJson(message),
                message.msgtype,
                message.url,
                message.mimeType,
                file,
                null,
                null,
                null,
                message.body,
                item.eventId,
                null,
                hasOriginalImage,
                fileSize
            )
            // The secure viewer receives just this one item, not the browsable list.
            startActivity<SecurityViewerActivity>(
                "extra" to mediaData,
                "roomId" to roomId,
                "isSecurity" to true,
                "isWaterMark" to enableWaterMask
            )
        } else {
            // Unflagged media open in the gallery viewer over every loaded unflagged item. The
            // start index is the tapped event's position, found by eventId in that list.
            buildMediaViewerData().singleIoMain().subscribe({
                val list = ArrayList(it)
                val index = it.map { it.eventId }.indexOf((model as ImageAndVideoMediaModel).data.eventId)
                ImageVideoViewerActivity.Companion.start(this, list, index, view, roomId, enableWaterMask, true)
            }, { AppLogger.logger.logVerbose("ImageAndVideoActivity", "onItemClick : ${it.localizedMessage}") })
        }
    }

    /**
     * The parsing is wrapped in Single.fromCallable, so it runs when subscribed rather than when
     * this method is called.
     */
    private fun buildMediaViewerData(): Single<List<MediaViewerData>> = Single.fromCallable {
        // 从本地分段映射中提取所有已完成（有originServerTs）的媒体项
        val arrayList = arrayListOf<BaseImageAndVideoModel>()
        itemsByDate.forEach {
            arrayList.addAll(it.value)
        }
        // The originServerTs check drops padding cells. Dropping flag-2 messages keeps them out of
        // the swipeable viewer, so they are reachable only through the single-item path.
        arrayList.filter {
            it.type == "media"
                    &&
                    (it as ImageAndVideoMediaModel).data.originServerTs != 0L &&
                    !MessageFlagsKt.hasFlag(JsonUtils.toMessage(it.data.content), 2)
        }.map {
            it as ImageAndVideoMediaModel
            val event = it.data
            val message = JsonUtils.toMessage(event.content)

            // Any message that is not an image goes through the VideoMessage cast below, so only
            // image and video messages are expected here.
            if (message.msgtype == Message.MSGTYPE_IMAGE) {
                val imageMessage = message as ImageMessage
                // When an image has no thumbnail URL, the full-size URL and file serve as the
                // thumbnail.
                val (thumbnailUrl, thumbnailFile) = if (imageMessage.thumbnailUrl != null) {
                    imageMessage.thumbnailUrl to imageMessage.info?.thumbnail_file
                } else {
                    imageMessage.url to imageMessage.file
                }
                MediaViewerData(
                    ChatHelper.toJson(message),
                    message.msgtype,
                    imageMessage.url ?: "",
                    imageMessage.mimeType,
                    imageMessage.file,
                    thumbnailUrl,
                    null,
                    thumbnailFile,
                    message.body,
                    event.eventId,
                    null,
                    imageMessage.hasOriginalImage,
                    imageMessage.info.size
                )
            } else {
                message as VideoMessage
                MediaViewerData(
                    ChatHelper.toJson(message),
                    message.msgtype,
                    message.url,
                    message.info?.mimetype,
                    message.file,
                    message.thumbnailUrl,
                    message.info?.thumbnail_info?.mimetype,
                    message.info?.thumbnail_file,
                    message.body,
                    event.eventId,
                    null,
                    null,
                    message.info.size
                )
            }
        }
    }

    /**
     * Adds one label's new items to itemsByDate. A new label becomes a fresh section. An existing
     * one first loses its padding cells so that its last row can be filled with real media.
     */
    private fun mergeSection(sectionEntry: Map.Entry<String, List<BaseImageAndVideoModel>>) {
        val day = sectionEntry.key
        val newItems = sectionEntry.value
        if (itemsByDate.containsKey(day)) {
            // 已存在该分组：尝试填充当前最后一行，不足4列时从新项补齐
            val current = itemsByDate[day] ?: mutableListOf()
            // 移除用于补齐的空白占位项（originServerTs 为 0）
            current.removeAll { it.type == "media" && (it as ImageAndVideoMediaModel).data.originServerTs == 0L }

            // Worked case: an existing section [H,m1,m2,P] loses P, leaving size 3, so remainder
            // is 3 and toFill is 1. With 5 new items, one fills that row. The other 4 become
            // buildSection("", 4) = [blank,m,m,m,blank,m,P,P], which keeps rows of four.
            val remainder = current.size % 4
            if (remainder > 0) { // 当前行未满 4 个
                val toFill = 4 - remainder
                val pending = newItems.toMutableList()
                if (pending.size > toFill) {
                    // 仅填满当前行，多余的剥离为新分组插入到本地分组
                    for (i in 0..(toFill - 1)) {
                        current.add(pending.removeAt(0))
                    }
                    // 剩余 > 0 作为一个新分组
                    val sub = buildSection("", pending)
                    // The empty label makes the continuation start with a blank date cell instead
                    // of a repeated header.
                    current.addAll(sub)
                } else {
                    // 可以全部填充到当前行
                    current.addAll(pending)
                    val used = current.size % 4
                    // Runs when the new items did not reach the end of the row. The loop adds 4 -
                    // used padding cells, e.g. two cells when used is 2.
                    if (used > 0) { // 再次检查，不足则以占位补齐
                        for (i in 0..(3 - used)) {
                            current.add(ImageAndVideoMediaModel(Event()))
                        }
                    }
                }
            } else {
                // 当前行已满，新项作为新分组追加
                current.addAll(buildSection("", newItems))
            }
        } else {
            // 首次出现该分组，构建分组
            itemsByDate[day] = buildSection(day, newItems)
        }
    }

    /**
     * 将搜索结果按日期分组并追加到 itemsByDate
     */
    private fun showSearchResults(response: AdvanceSearchResponse) {
        val results = response.searchCategories.roomEvents.results
        // A null or empty result list leaves the grid unchanged, and the adapter is not
        // resubmitted.
        if (results.isNullOrEmpty()) {
            return
        }

        // 1) 将搜索结果映射为媒体模型
        val imageAndVideoList =
            response.searchCategories.roomEvents.results.map { ImageAndVideoMediaModel(it) }

        // 2) 仅收集新结果（本批次）的分组映射：日期标签 -> 事件列表
        val newSections = linkedMapOf<String, MutableList<BaseImageAndVideoModel>>()
        // linkedMapOf keeps labels in the order their first event appears in the batch, and
        // mergeSection appends new sections in that order.
        imageAndVideoList.forEach {
            val time = (it as ImageAndVideoMediaModel).data.originServerTs
            val date = formatDateLabel(time)
            newSections.getOrPut(date) { mutableListOf() }.add(it)
        }

        // 3) 将“新结果”合并到“已显示分组”中（按日期合并或追加新分组）
        newSections.forEach { mergeSection(it) }

        // 4) 展开合并后的最新分组映射为列表并提交适配器
        val list = mutableListOf<BaseImageAndVideoModel>()
        // The whole map is flattened and resubmitted for every page, so the adapter always
        // receives every cell loaded so far.
        itemsByDate.forEach { list.addAll(it.value) }

        adapter.submitList(list)
    }

    private fun setupViews() {
        initToolBar(toolbar)

        adapter = ImageVideoAdapter(this@ImageAndVideoActivity, ::onItemClick)
        rvList.adapter = adapter
        // Four spans match the four-cell rows built by buildSection and mergeSection.
        gridLayoutManager = GridLayoutManager(this@ImageAndVideoActivity, 4)
        rvList.layoutManager = gridLayoutManager
        rvList.addOnScrollListener(scrollListener)
    }

    private fun loadInitial() {
        loadingView.setVisible(true)
        // The first request passes isLoadMore false, so the null nextBatch is sent as the start of
        // the results.
        searchMedia(false)
    }

    private fun loadMore() {
        searchMedia(true)
    }

    private fun searchMedia(isLoadMore: Boolean) {
        // Once a page has returned no next token, further load attempts only show the toast.
        if (isLoadMore && nextBatch == null) {
            showNoMoreData()
            return
        }
        val session = ServiceLocator.getInstance().sessionManager.getCurrentSession()
        // With no current session, nothing is requested and the loading view stays shown.
        if (session != null) {
            // Requests up to 50 media events for this room per page, continuing from nextBatch.
            session.advanceSearchMedias(
                "",
                roomId,
                "",
                "media",
                nextBatch,
                50,
                object : ApiCallback<AdvanceSearchResponse> {
                    override fun onSuccess(info: AdvanceSearchResponse) {
                        // 更新下一页 token
                        nextBatch = info.searchCategories.roomEvents.nextBatch
                        // Only the first page hides the loading view and shows the toast when it
                        // is already the last page. For later pages, the end is reported on the
                        // next load attempt.
                        if (!isLoadMore) {
                            // 首批加载：隐藏 loading，若无下一页则提示
                            hideLoadingView()
                            if (nextBatch == null) {
                                showNoMoreData()
                            }
                        }
                        // 处理本批结果展示
                        showSearchResults(info)
                    }

                    // Every failure path only logs and hides the loading view. nextBatch and
                    // loadingMore keep their values, so another attempt needs a downward scroll
                    // that ends before the last cell and then one that reaches it.
                    override fun onUnexpectedError(e: java.lang.Exception?) {
                        AppLogger.logger.logVerbose("ImageAndVideoActivity", "searchMedias: ${e?.localizedMessage}")
                        hideLoadingView()
                    }

                    override fun onNetworkError(e: java.lang.Exception?) {
                        AppLogger.logger.logVerbose("ImageAndVideoActivity", "searchMedias: ${e?.localizedMessage}")
                        hideLoadingView()
                    }

                    override fun onMatrixError(e: MatrixError?) {
                        AppLogger.logger.logVerbose("ImageAndVideoActivity", "searchMedias: ${e?.localizedMessage}")
                        hideLoadingView()
                    }

                    private fun hideLoadingView() {
                        // The view change is posted with runOnUiThread so it runs on the main
                        // thread whichever thread delivers the callback.
                        runOnUiThread {
                            loadingView.setVisible(false)
                        }
                    }
                })
        }
    }

    private fun showNoMoreData() {
        runOnUiThread {
            toast("没有更多数据了")
        }
    }

    companion object {
        /**
         * Does nothing when context or roomId is null; otherwise it passes roomId as the extra
         * that the activity reads lazily.
         */
        fun start(context: Context?, roomId: String?) {
            if (context !== null && roomId != null) {
                context.startActivity(
                    Intent(
                        context,
                        ImageAndVideoActivity::class.java
                    ).apply {
                        putExtra("roomId", roomId)
                    })
            }
        }
    }

}
