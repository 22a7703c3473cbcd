/*
 * Backs a RecyclerView chat timeline with three row lists, header, message and footer, which are
 * read in that order as one list of display positions. Each row is also indexed by event id in
 * rowsById, so duplicate checks and lookups do not scan the lists. Incoming rows first pass
 * through processConvoReplace, which keeps a single on-screen row for each group of "replace"
 * ConvoMessages that share a msgid. Rows then go through isNewRow before they are stored and the
 * view is notified. The init block registers the view holders, sets image size limits from the
 * screen size and fills the replace groups from the stored room events, so it must finish before
 * any rows arrive.
 */
package com.syvonix.finochatmessage.chat.adapter

import android.content.Context
import android.graphics.Point
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.syvonix.finochat.repository.matrix.MatrixEventDisplayStrategy
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.AudioPlayer
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.AppletViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.BaseMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.BusinessCardViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CallEventViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CombineForwardViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ConvoMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.EmoteMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ListMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.FileMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ImageMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.ImageTextViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.InvestmentCollectionViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.LocationViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.MessageHolders
import com.syvonix.finochatmessage.chat.adapter.holders.ProductViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.RedPacketViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.RoomNoticeViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.SwanLocalViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TangramMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder2
import com.syvonix.finochatmessage.chat.adapter.holders.UrlPreviewViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.WalletTransferViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.WebViewMessageViewHolder
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.utility.utils.ClipboardUtils
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.db.MXMediasCache
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

/**
 * Adapter whose positions run over headerMessageRows, then messageRows, then footerMessageRows, so
 * each insert or remove must apply the matching offset before it notifies RecyclerView.
 */
class MessagesListAdapter(
    mContext: Context,
    private val mSession: MXSession,
    private val mRoom: Room,
    private val mMediasCache: MXMediasCache
) : BaseMessageAdapter<RecyclerView.ViewHolder>() {

    companion object {
    }

    /**
     * Public set of event ids that this adapter only holds; the shown code never reads or writes
     * it.
     */
    val checkedEventIds: MutableSet<String> = mutableSetOf()
    /**
     * Largest image width for a message, fixed in init from the screen size and returned by
     * getMaxImageWidth.
     */
    private val maxWidth: Int
    private val maxHeight: Int
    /**
     * Registry that maps each view type to a layout and a holder factory; getItemViewType,
     * onCreateViewHolder and onBindViewHolder all go through it.
     */
    private var holders = MessageHolders()
    /**
     * Returned by getRows and cleared when setLoadingMore leaves edit mode; no shown method adds
     * to it.
     */
    private val pendingRows: MutableList<MessageRow> = mutableListOf()
    /**
     * Builds a new concatenated list on each call, so callers get a snapshot and not the live
     * lists.
     */
    override fun getDisplayRows(): MutableList<MessageRow> = allRows()
    val messageRows: ArrayList<MessageRow> = ArrayList()
    val headerMessageRows: ArrayList<MessageRow> = ArrayList()
    val footerMessageRows: ArrayList<MessageRow> = ArrayList()
    private val myUserId: String = mSession.myUserId
    /**
     * Holds every row from all three lists that has an event id; the duplicate checks, the lookups
     * and the removal by id depend on it staying in step with the lists.
     */
    private val rowsById = HashMap<String, MessageRow>()
    /**
     * AudioPlayer built in init, stopped by reloadAll and released by clearAll.
     */
    var convoHelper: AudioPlayer
        private set

    /**
     * Row that currently carries the read marker; updateLastRead and scrollToBottom move it and
     * redraw both the old and the new row.
     */
    var lastReadRow: MessageRow? = null
        private set

    /**
     * Positions follow this order: header rows first, then message rows, then footer rows. For
     * example, with 2 header rows and 5 message rows, position 7 is the first footer row.
     */
    private fun allRows(): ArrayList<MessageRow> {
        val rows = ArrayList<MessageRow>()
        rows.addAll(headerMessageRows)
        rows.addAll(messageRows)
        rows.addAll(footerMessageRows)
        return rows
    }

    /**
     * Flag switched by setLoadingMore and reported by hasPendingRows.
     */
    private var editMode: Boolean = false

    /**
     * Maps each ConvoMessage msgid to the oldest, newest and displayed event of its replace group.
     */
    private val convReplaceRowMap = mutableMapOf<String, ReplaceEvent>()

    /**
     * Runs once, before any rows are added, so that view types, image limits and replace groups
     * are ready for the first bind.
     */
    init {
        // Each call links an integer view type to a layout and a holder constructor. Some types
        // share a layout, for example 1 and 5 both use the image and video layout, and 8, 3 and 18
        // all use the text layout.
        holders
            .registerContentType(
                8,
                R.layout.fc_item_msg_text,
                { TextMessageViewHolder(it) }
            )
            .registerContentType(
                1,
                R.layout.item_msg_image_video,
                { ImageMessageViewHolder(it) }
            )
            .registerContentType(
                5,
                R.layout.item_msg_image_video,
                { ImageMessageViewHolder(it) }
            )
            .registerContentType(
                2,
                R.layout.item_msg_room_notice,
                { RoomNoticeViewHolder(it) }
            )
            .registerContentType(
                3,
                R.layout.fc_item_msg_text,
                { EmoteMessageViewHolder(it) }
            )
            .registerContentType(
                4,
                R.layout.item_msg_file,
                { FileMessageViewHolder(it) }
            )
            .registerContentType(
                6,
                R.layout.item_msg_audio,
                { AudioMessageViewHolder(it) }
            )
            .registerContentType(
                7,
                R.layout.item_msg_url,
                { UrlPreviewViewHolder(it) }
            )
            .registerContentType(
                20,
                R.layout.item_msg_business_card,
                { BusinessCardViewHolder(it) }
            )
            .registerContentType(
                9,
                R.layout.item_msg_location,
                { LocationViewHolder(it) }
            )
            .registerContentType(
                22,
                R.layout.item_msg_combine_forward,
                { CombineForwardViewHolder(it) }
            )
            .registerContentType(
                1000,
                R.layout.item_msg_convo_inplace,
                { ConvoMessageViewHolder(it) }
            )
            .registerContentType(
                10,
                R.layout.item_msg_webview,
                { WebViewMessageViewHolder(it) }
            )
            .registerContentType(
                11,
                R.layout.item_msg_tangram,
                { TangramMessageViewHolder(it) }
            )
            .registerContentType(
                12,
                R.layout.item_msg_investment_collection,
                { InvestmentCollectionViewHolder(it) }
            )
            .registerContentType(
                13,
                R.layout.fc_item_msg_list,
                { ListMessageViewHolder(it) }
            )
            .registerContentType(
                14,
                R.layout.item_msg_product,
                { ProductViewHolder(it) }
            )
            .registerContentType(
                19,
                R.layout.item_msg_local_swan,
                { SwanLocalViewHolder(it) }
            )
            .registerContentType(
                15,
                R.layout.item_msg_applet,
                { AppletViewHolder(it) }
            )
            .registerContentType(
                16,
                R.layout.item_msg_wallet_transfer,
                { WalletTransferViewHolder(it) }
            )
            .registerContentType(
                17,
                R.layout.item_msg_wallet_red_packet,
                { RedPacketViewHolder(it) }
            )
            .registerContentType(
                18,
                R.layout.fc_item_msg_text,
                { CallEventViewHolder(it) }
            )
            .registerContentType(
                21,
                R.layout.fc_item_msg_divider,
                { TextMessageViewHolder2(it) }
            )
            .registerContentType(
                23,
                R.layout.fc_item_msg_image_text,
                { ImageTextViewHolder(it) }
            )

        // Adds view types that the room event handler supplies, after the built-in ones; if the
        // handler or its list is null, nothing is added.
        ServiceLocator.getInstance().chatRoomManager.roomEventHandler?.onRegisterMessageViewHolder()?.forEach {
            holders.registerContentType(it.viewType, it.layoutRes) { view -> it.viewHolder.invoke(view) as BaseMessageViewHolder }
        }

        // Image limits depend on orientation. In portrait (x < y) they are 60% of the width and
        // 40% of the height; in landscape they are 40% and 60%. For example, a 1080x1920 screen
        // gives maxWidth 648 and maxHeight 768.
        val screenInfo = Point()
        ClipboardUtils.getScreenSize(mContext, screenInfo)

        if (screenInfo.x < screenInfo.y) {
            this.maxWidth = Math.round(screenInfo.x * 0.6f)
            this.maxHeight = Math.round(screenInfo.y * 0.4f)
        } else {
            this.maxWidth = Math.round(screenInfo.x * 0.4f)
            this.maxHeight = Math.round(screenInfo.y * 0.6f)
        }

        // Uses the application context, so the player is not tied to the lifetime of the passed
        // context.
        convoHelper = AudioPlayer(mContext.applicationContext, true)

        // group the stored "replace" convo messages by msgid and remember the oldest and newest event of each group
        val replaceMessages =
            mSession.dataHandler.store.getRoomMessages(mRoom.roomId)?.map { it to JsonUtils.toMessage(it.content) }?.filter {
                (it.second as? ConvoMessage)?.layout?.display?.type == "replace"
            } ?: emptyList()
        // Groups the replace messages by msgid, each as an event with its parsed message.
        val groupMap = mutableMapOf<String, MutableList<Pair<Event, Message>>>()

        replaceMessages.forEach {
            val msgId = (it.second as ConvoMessage).msgid
            // getOrPut creates the group on the first msgid it sees, so every group holds at least
            // one pair.
            groupMap.getOrPut(msgId) { mutableListOf() }.add(it)
        }
        // Oldest and newest are chosen by originServerTs. Since no group is empty, minBy and maxBy
        // always find a value and the !! cannot fail. display stays null until a live row arrives.
        val tmpMap = mutableMapOf<String, ReplaceEvent>()
        groupMap.forEach {
            val oldestEvent = it.value.minBy { (event, _) -> event.originServerTs }?.first!!
            val newestEvent = it.value.maxBy { (event, _) -> event.originServerTs }?.first!!
            tmpMap[it.key] = ReplaceEvent(oldestEvent, newestEvent)
        }
        // Seeds the map that processConvoReplace reads for every incoming row.
        convReplaceRowMap.putAll(tmpMap)
        AppLogger.logInfo("MessagesListAdapter", "convReplaceRowMap:$convReplaceRowMap")
    }

    /**
     * Appends a row at the end of messageRows. When refresh is false, the row is stored and the
     * read marker is moved, but the view and the listener are not told.
     */
    override fun addRowWithNotify(row: MessageRow, refresh: Boolean) {
        AppLogger.logInfo("MessagesListAdapter", "add message row: ${row.event.eventId} refresh:$refresh")
        // A replace ConvoMessage may be hidden or swapped for its group's newest event, so later
        // steps use dealtRow and not row.
        val middleRow = processConvoReplace(row)
        val needDisplay = middleRow.first
        val dealtRow = middleRow.second
        if (!needDisplay) return
        // isNewRow rejects events that are not displayable and events already mapped by id.
        if (isNewRow(dealtRow)) {
            if (rowsById.containsKey(dealtRow.event.eventId)) {
                AppLogger.logVerbose("MessagesListAdapter", "add message repetition ${dealtRow.event.eventId}")
                return
            }
            messageRows.add(dealtRow)
            if (dealtRow.event.eventId != null) {
                rowsById[dealtRow.event.eventId] = dealtRow
            }
            // Moves the read marker to the new row, except in direct rooms.
            updateLastRead(dealtRow)
            if (refresh) {
                itemListener?.onRowSelected(dealtRow, true)
                // The index comes from the full list, so the header count is already included.
                notifyItemInserted(allRows().indexOf(dealtRow))
            }
        }
    }

    /**
     * Gives an existing row a new event id, for example after the server assigns an id to a local
     * echo.
     */
    override fun updateRowForEvent(event: Event, oldEventId: String) {
        AppLogger.logInfo("MessagesListAdapter", "updateEventById:event:${event.eventId} oldEventId:$oldEventId")
        val row = rowsById[event.eventId]
        val oldRow = rowsById[oldEventId]
        AppLogger.logInfo("MessagesListAdapter", "updateEventById row:$row oldRow:$oldRow")
        // No row exists for the new id yet, so the old row is re-keyed and its event updated in
        // place, which keeps its position.
        if (row == null) {
            if (oldRow != null) {
                //modify event and just replace, avoid remove and add operations
                rowsById.remove(oldEventId)
                rowsById[event.eventId] = oldRow
                val index = indexOfRow(oldRow)
                if (index >= 0) {
                    // updateEvent is applied to the same row object that rowsById now stores under
                    // the new id.
                    allRows()[index].updateEvent(event)
                    notifyItemChanged(index)
                } else {
                    AppLogger.logVerbose("MessagesListAdapter", "updateEventById:no old row")
                }
            }
        } else {
            AppLogger.logInfo("MessagesListAdapter", "updateEventById: new row exist, just remove old")
            // A row for the new id already exists, so keeping the old one would show the message
            // twice.
            removeRowById(oldEventId)
        }
    }

    /**
     * Same pipeline as addRowWithNotify, but inserts at a given position and always notifies.
     */
    override fun insertRowAt(position: Int, row: MessageRow) {

        val middleRow = processConvoReplace(row)
        val needDisplay = middleRow.first
        val dealtRow = middleRow.second
        if (!needDisplay) return

        if (isNewRow(dealtRow)) {
            // The position is applied to messageRows alone, so it counts from the first message
            // row, not from the first header row. notifyItemInserted adds the header count to it.
            messageRows.add(position, dealtRow)
            // The read marker is only set here when none exists yet, so inserting older rows does
            // not move it away from newer ones.
            if (lastReadRow == null) {
                updateLastRead(dealtRow)
            }
            itemListener?.onRowSelected(dealtRow, false)
            notifyItemInserted(headerMessageRows.size + position)
            // The row is mapped by id only after notifyItemInserted has been called.
            if (dealtRow.event.eventId != null) {
                rowsById[dealtRow.event.eventId] = dealtRow
            }
        }
    }

    /** @return need display or not
     *  @return dealtRow if `needDisplay`, represents the row need to display, if not, just
     *      a shell */
    private fun processConvoReplace(row: MessageRow): Pair<Boolean, MessageRow> {
        // Only ConvoMessages whose layout display type is "replace" are handled specially; all
        // other rows return true with the row unchanged.
        val msg = JsonUtils.toMessage(row.event.content)

        if (msg is ConvoMessage) {
            if (msg.layout.display.type == "replace") {
                AppLogger.logInfo("MessagesListAdapter", "process convui replce message")

                var event = convReplaceRowMap[msg.msgid]
                if (event == null) {
                    AppLogger.logInfo("MessagesListAdapter", "no record, add")
                    // The first row seen for a msgid that has no record becomes oldest, newest and
                    // displayed event, and it is shown.
                    event = ReplaceEvent(row.event, row.event, row.event)
                    convReplaceRowMap[msg.msgid] = event
                    return true to row
                } else if (row.event.originServerTs <= event.oldest.originServerTs) {
                    AppLogger.logInfo("MessagesListAdapter", "older record ${row.event.eventId}, display new:${event.newest.eventId}")
                    // An event as old as or older than the recorded oldest arrives, for example
                    // while paging back. The row of the newest event is removed, and the returned
                    // row rebuilds it from the newest event. The older event's content is
                    // therefore never shown, and the group's row moves to the position where this
                    // row is added.
                    removeRowById(event.newest.eventId)

                    // Only the oldest bound moves, so a later older event still falls into this
                    // case.
                    event.oldest = row.event
                    event.display = event.newest
                    return true to MessageRow(event.newest, row.roomState)
                } else if (row.event.originServerTs >= event.newest.originServerTs) {
                    // An event as new as or newer than the recorded newest arrives, for example at
                    // newest ts 200 with an incoming ts 250. It becomes newest, and the displayed
                    // row is switched to it in place through updateRowForEvent, so no second row
                    // is added.
                    AppLogger.logInfo("MessagesListAdapter", "newest record, old:${event.oldest.eventId} new:${event.newest.eventId}, don't display")

                    //update newest
                    event.newest = row.event
                    if (row.event.eventId != event.display?.eventId) {
                        updateRowForEvent(row.event, event.display?.eventId ?: "")
                    }

                    event.display = event.newest
                    // A read receipt is sent for the replacing event because it is consumed here
                    // and never goes through the normal row path.
                    room.sendReadReceipt(row.event, null)
                    return false to row
                } else {
                    // An event between oldest and newest is neither shown nor recorded, because
                    // the newest event already stands for the group.
                    AppLogger.logInfo("MessagesListAdapter", "middle , nothing")
                    return false to row
                }
            }
        }
        return true to row
    }

    private val room: Room
        get() = mRoom

    /**
     * Returns true only for a displayable event whose id is not yet mapped.
     */
    private fun isNewRow(row: MessageRow): Boolean {
        var isNewRow = false

        val roomState = row.roomState
        if (isDisplayable(row.event, roomState)) {
            //dont display the row twice.
            val existingRow = rowsById[row.event.eventId]

            if (null == existingRow) {

                isNewRow = true

            } else if (existingRow.event.age == Long.MAX_VALUE - 1) {
                // When an already mapped row has age Long.MAX_VALUE - 1, its event is updated in
                // place and the row is still not treated as new.
                existingRow.updateEvent(row.event)
            }
        }

        return isNewRow
    }

    /**
     * Acts only when the flag actually changes. Leaving the mode clears pendingRows, and both
     * directions redraw everything and tell the listener.
     */
    override fun setLoadingMore(loadingMore: Boolean) {
        if (editMode != loadingMore) {
            editMode = loadingMore
            if (!editMode) {
                // getRows returns pendingRows, so this empties that list.
                getRows().clear()
            }
            notifyDataSetChanged()
            itemListener?.onLoadingChanged(editMode)
        }
    }

    /**
     * Direct rooms never get a read marker from this method.
     */
    private fun updateLastRead(row: MessageRow) {
        if (!row.roomState.is_direct) {
            val oldReadRow = lastReadRow
            lastReadRow = row

            // removeRow only calls notifyItemChanged on the previous marker row, so it redraws
            // without its marker; nothing is removed.
            removeRow(oldReadRow)
        }
    }

    private fun isDisplayable(event: Event, roomState: RoomState): Boolean {
        return MatrixEventDisplayStrategy.isDisplayableEvent(event, roomState)
    }

    /**
     * The position decides which list holds the row, using the same ranges as getRowAt. The
     * removal is then reported with the full-list position.
     */
    override fun removeRowById(eid: String) {
        AppLogger.logInfo("MessagesListAdapter", "removeEventById:$eid")
        val row = rowsById.remove(eid)
        if (row != null) {
            val position = indexOfRow(row)
            val container = when {
                // Positions below the header count belong to the header list, positions below
                // header plus message count belong to messageRows, and the rest belong to the
                // footer list.
                position >= 0 && headerMessageRows.size > position -> headerMessageRows
                headerMessageRows.size <= position && headerMessageRows.size + messageRows.size > position -> messageRows
                else -> footerMessageRows
            }
            container.remove(row)
            allRows().remove(row)
            notifyItemRemoved(position)
        } else {
            AppLogger.logInfo("MessagesListAdapter", "removeEventById: no row found")
        }
    }

    /**
     * Redraws the row at its position when it is present; a null or unknown row gives index -1 and
     * does nothing.
     */
    override fun removeRow(row: MessageRow?) {
        val index = indexOfRow(row)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /**
     * Appends the row to the end of the header list, so it shows after the earlier header rows and
     * before all message rows.
     */
    override fun updateRow(row: MessageRow) {
        headerMessageRows.add(row)
        if (row.event.eventId != null) {
            rowsById[row.event.eventId] = row
        }
        updateLastRead(row)

        itemListener?.onRowSelected(row, false)
        notifyItemInserted(allRows().indexOf(row))
    }

    /**
     * Appends the row to the end of the footer list, which places it last in the view. Unlike
     * updateRow, it passes true to onRowSelected.
     */
    override fun refreshRow(row: MessageRow) {
        footerMessageRows.add(row)
        if (row.event.eventId != null) {
            rowsById[row.event.eventId] = row
        }
        updateLastRead(row)

        itemListener?.onRowSelected(row, true)
        notifyItemInserted(allRows().indexOf(row))
    }

    /**
     * Maps a full-list position to its list by subtracting the earlier lists' sizes. For example,
     * with 2 header and 5 message rows, position 4 is messageRows[2] and position 8 is
     * footerMessageRows[1].
     */
    override fun getRowAt(position: Int): MessageRow {
        val container: MessageRow
        container = if (position >= 0 && headerMessageRows.size > position) {
            headerMessageRows[position]
        } else if (headerMessageRows.size <= position && headerMessageRows.size + messageRows.size > position) {
            messageRows[position - headerMessageRows.size]
        } else {
            footerMessageRows[position - headerMessageRows.size - messageRows.size]
        }
        return container
    }

    override fun getMaxImageWidth(): Int {
        return maxWidth
    }

    /**
     * indexOf uses the rows' equality and returns -1 for null or for rows that are not present.
     */
    override fun indexOfRow(row: MessageRow?): Int {
        return allRows().indexOf(row)
    }

    override fun getRows(): MutableList<MessageRow> {
        return pendingRows
    }

    override fun getMaxImageHeight(): Int {
        return maxHeight
    }

    override fun setSelectionMode(selectionMode: Boolean) {}

    override fun hasPendingRows(): Boolean {
        return editMode
    }

    /**
     * Posting waits until the next layout pass has run. If the row is not on screen,
     * findViewByPosition returns null and only a log entry is written.
     */
    override fun scrollToRow(recyclerView: RecyclerView, row: MessageRow) {
        recyclerView.post {
            val lm = recyclerView.layoutManager as LinearLayoutManager
            val posi = indexOfRow(row)
            val view = lm.findViewByPosition(posi)
            if (view != null) {
                (recyclerView.getChildViewHolder(view) as CommonInfoViewHolder?)?.blingbling()
            } else {
                AppLogger.logVerbose("MessagesListAdapter", "blingbling:cann't find view")
            }
        }
    }

    /**
     * Walks messageRows from newest to oldest and moves the read marker to the latest row sent by
     * this user that the store marks as read by the direct-chat peer.
     */
    override fun scrollToBottom() {
        val store = mSession.dataHandler.store

        for (i in messageRows.size - 1 downTo 0) {
            val row = messageRows[i]
            val event = row.event
            val isMine = isMine(event)
            if (isMine) {
                val roomId = row.roomState.roomId
                val peerId = RoomHelper.getDirectChatPeerId(row.roomState, myUserId)
                val eventId = row.event.eventId

                // The walk stops at the first match, so only the newest read row of this user gets
                // the marker. Both the old and the new marker rows are redrawn.
                if (store.isEventRead(roomId, peerId, eventId)) {
                    val oldLastReadRow = lastReadRow
                    lastReadRow = row

                    removeRow(oldLastReadRow)
                    removeRow(lastReadRow)
                    break
                }
            }
        }
    }

    /**
     * Clears all three lists and the id map together, so lookups do not find rows that are no
     * longer shown.
     */
    override fun scrollToTop() {
        messageRows.clear()
        headerMessageRows.clear()
        footerMessageRows.clear()
        notifyDataSetChanged()
        rowsById.clear()
    }

    override fun reloadAll() {
        convoHelper.stopPlay()
    }

    override fun clearAll() {
        convoHelper.onDestroy()
    }

    /**
     * Removes every row whose event is no longer displayable. The loop runs over the snapshot from
     * allRows, so removeRowById can change the backing lists while it iterates.
     */
    override fun notifyDataChanged() {
        allRows().forEach {
            val displayableEvent = it.event
            val roomState = it.roomState
            if (!isDisplayable(displayableEvent, roomState)) {
                removeRowById(it.event.eventId)
            }
        }
    }

    private fun isMine(event: Event): Boolean {
        return myUserId == event.sender
    }

    /**
     * The view type depends on the row and on whether this user sent it, so the same event kind
     * can use different holders for each side of the chat.
     */
    override fun getItemViewType(position: Int): Int {
        val row = getRowAt(position)
        val event = row.event
        val viewType = holders.getViewType(row, isMine(event))
        return viewType
    }

    /**
     * Each new holder is given the adapter, the session, the media cache and the item listener
     * before it is returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = holders.getHolder(parent, viewType)
        return viewHolder.init(this, mSession, mMediasCache, itemListener) as RecyclerView.ViewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Looks the row up in a freshly built concatenated list on each bind.
        holders.bind(holder, allRows()[position])
    }

    /**
     * Must match the position ranges used in getRowAt and removeRowById.
     */
    override fun getItemCount(): Int {
        return headerMessageRows.size + messageRows.size + footerMessageRows.size
    }

    override fun findRowByEvent(event: Event): MessageRow? {
        val eventId = event.eventId
        return getClosestRow(eventId, event.originServerTs)
    }

    /**
     * If the id is not mapped, returns the mapped row with the smallest originServerTs that is
     * strictly later than timeStamp. For example, for ts 100 and rows at 90, 120 and 150, it
     * returns the row at 120. It returns null when no row is later.
     */
    fun getClosestRow(eventId: String, timeStamp: Long): MessageRow? {
        var theRow: MessageRow? = findRowById(eventId)
        if (theRow == null) {
            val allRows = ArrayList(rowsById.values)
            for (row in allRows) {
                val originServerTs = row.event.originServerTs
                if (originServerTs > timeStamp) {
                    if (theRow != null) {
                        // A later row that is not earlier than the current candidate is skipped,
                        // so the earliest later row wins.
                        if (originServerTs >= theRow.event.originServerTs) {
                            continue
                        }
                        AppLogger.logInfo("MessagesListAdapter", "## getClosestRowFromTs() ${row.event.eventId}")
                    }
                    theRow = row
                }
            }
        }
        return theRow
    }

    /**
     * A null id always gives null.
     */
    override fun findRowById(eventId: String?): MessageRow? {
        return if (eventId != null) {
            rowsById[eventId]
        } else null
    }

    /**
     * Tracks one replace group. oldest and newest are the bounds by originServerTs, and display is
     * the event whose row is currently shown; it is null for groups seeded in init.
     */
    data class ReplaceEvent(var oldest: Event, var newest: Event, var display: Event? = null)

}
