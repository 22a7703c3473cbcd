package com.syvonix.finochat.conversation.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.roomlist.BaseViewHolder
import com.syvonix.finochat.conversation.roomlist.CategoryViewHolder
import com.syvonix.finochat.conversation.roomlist.RoomItemViewHolder
import com.syvonix.finochat.conversation.roomlist.SummaryViewHolder
import com.syvonix.finochat.conversation.roomlist.UnsupportedViewHolder
import com.syvonix.finochat.conversation.model.ConversationItemModel
import com.syvonix.finochat.conversation.model.NetworkModel
import com.syvonix.finochat.conversation.model.SummaryModel
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.data.store.IMXStore

/**
 * Adapter implementation for the recents list. It manages a list of room summary.
 */
class ConversationAdapter(context: Context, mSession: MXSession)
    : BaseConversationAdapter<BaseViewHolder>(), RoomItemViewHolder.RoomItemCallback {
    private val store: IMXStore?

    override fun getItemId(position: Int): Long {
        // Ids are positions, so an id follows the slot, not the room: inserting the network row at
        // 0 shifts every later id by one.
        return position.toLong()
    }

    private val delegate = ViewHolderFactory(context, mSession)
    private val models = ArrayList<ConversationItemModel>()

    // View type 1: network error
    private val networkModel: NetworkModel?
        get() = models.filter { v -> v.type == 1 }
                .map { v -> v as NetworkModel}
                .firstOrNull()

    /**
     * Is 0 or 1 because networkModel takes only the first type 1 row.
     */
    private val networkModelCount: Int
        get() = if (networkModel == null) 0 else 1

    // View type 0: summary
    private val summaryModels: ArrayList<SummaryModel>?
        get() = models.filter { v-> v.type == 0 }
                .map { v -> v as SummaryModel } as ArrayList<SummaryModel>

    override fun getItemCount(): Int {
        return models.size
    }

    /**
     * Create the view holder corresponding to the view type.
     *
     * @param parent   the parent view
     * @param viewType the view type
     * @return the item view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = delegate.createViewHolder(parent, viewType)
        // Only room rows get the adapter as their callback, so accept, reject and long-click reach
        // the listener only from those rows.
        if (holder is RoomItemViewHolder) {
            holder.setCallback(this)
        }
        return holder
    }

    /* ==========================================================================================
     * BINDING MODELS
     * ========================================================================================== */

    /**
     * Bind the cell at the position to the corresponding view holder.
     *
     * @param holder   the item view holder
     * @param position the position of the cell in the data set
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // An empty list binds nothing; with items present, position must be below models.size.
        if (!models.isNullOrEmpty()) {
            delegate.bindViewHolder(holder, models[position])
        }
    }

    /**
     * Set the callback used by the item view holder to trigger an actions.
     *
     * @param callback the item view holder delegate
     */
    private var callback: BaseConversationAdapter.ItemActionListener? = null

    fun setCallback(callback: BaseConversationAdapter.ItemActionListener) {
        this.callback = callback
    }

    // Replaces the summary (0) and invite (3) models with the given ones
    fun replaceModels(newModels: List<ConversationItemModel>) {
        val oldCount = models.size
        models.removeAll{ model -> model.type == 0 || model.type == 3 }
        // The kept rows (the network row) stand first, so the removed rows are the ones after
        // them, and the new rows are appended after the kept ones.
        notifyItemRangeRemoved(models.size, oldCount - models.size)
        val start = models.size
        models.addAll(newModels)
        notifyItemRangeInserted(start, newModels.size)
    }

    override fun onAccept(session: MXSession, roomId: String?, inviterId : String?, isDirect : Boolean?) {
        // Does nothing until setCallback has been called.
        callback?.onAcceptInvitation(session, roomId, inviterId, isDirect)
    }

    override fun onItemLongClick(room: Room, summary: RoomSummary, anchorView: View, isPinned: Boolean) {
        callback?.displayPopupMenu(room, summary, anchorView, isPinned)
    }

    override fun getItemViewType(position: Int): Int {
        // -1 is returned only for an empty list, where RecyclerView should not ask for a type at
        // all.
        return if (!models.isNullOrEmpty()) {
            delegate.getViewType(models[position])
        } else {
            -1
        }
    }

    override fun onReject(session: MXSession, roomId: String?, roomName : String?, isDirect : Boolean?) {
        callback?.onRejectInvitation(session, roomId, roomName, isDirect)
    }

    fun getRoomSummaries(): ArrayList<RoomSummary>? {
        // The cast needs an ArrayList from map; with no summary rows the result is an empty list,
        // never null.
        return summaryModels?.map { m -> m.summary } as ArrayList<RoomSummary>
    }

    /**
     * The position of the first room row after [from] whose room has unread messages, else the
     * first such row from the top; -1 when no room has any.
     */
    fun nextUnreadPosition(from: Int): Int {
        val unread = models.indices.filter { i ->
            val model = models[i]
            model is SummaryModel && (store?.getRoom(model.summary.roomId)?.notificationCount ?: 0) > 0
        }
        return unread.firstOrNull { it > from } ?: unread.firstOrNull() ?: -1
    }

    fun addNetworkModel() {
        // Adds at most one network row; a second call while it is shown does nothing, so no
        // duplicate banner appears.
        if (networkModelCount <= 0) {
            models.add(0, NetworkModel(""))
            notifyItemInserted(0)
            scrollToTop()
        }
    }

    fun removeNetworkModel() {
        if (networkModelCount > 0) {
            // The network row is taken to be at index 0, because addNetworkModel is the only place
            // that inserts it and it puts it there.
            models.removeAt(0)
            notifyItemRemoved(0)
        }
    }

    init {
        // Store is null when the session has no data handler.
        store = mSession.dataHandler?.store

        /* ==========================================================================================
           * VIEW HOLDERS
           * ========================================================================================== */

        // 1. Summary
        delegate.registerViewType(
                0,
                ::RoomItemViewHolder,
                R.layout.fc_item_summary
        )

        // 2. Network Error
        delegate.registerViewType(
                1,
                ::UnsupportedViewHolder,
                R.layout.fc_item_network_error
        )

        // 3. Category
        delegate.registerViewType(
                2,
                ::CategoryViewHolder,
                R.layout.fc_item_category
        )

        // 4. Invite
        delegate.registerViewType(
                3,
                ::SummaryViewHolder,
                R.layout.fc_item_summary
        )
    }

}
