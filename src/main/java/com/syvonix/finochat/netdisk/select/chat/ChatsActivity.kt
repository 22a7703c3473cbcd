/*
 * Lets the user choose members across group chats and returns those choices to the caller. The
 * incoming SelectedMembers extra seeds a per-room cache, and loadRooms turns the session's rooms
 * into alphabetically sorted rows that show selected and active member counts. Tapping a row opens
 * ChatMemberSelectorActivity with request code 1, and onActivityResult merges the picked members
 * back into the cache and the rows. onCreate must run loadCache before loadRooms so the counts
 * reflect the incoming selection, and initRecyclerView before loadRooms because the subscriber
 * uses the lateinit adapter.
 */
package com.syvonix.finochat.netdisk.select.chat

import com.syvonix.finochat.netdisk.R

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.netdisk.select.chat.model.SelectedIdsAndNames
import com.syvonix.finochat.netdisk.select.chat.model.SelectedMembers
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.LetterComparator
import com.syvonix.finochat.util.bindLifecycleSafely
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochat.widget.SpacingDecoration

import io.reactivex.Single
import io.reactivex.functions.Consumer

import java.util.concurrent.Callable

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.util.Log

class ChatsActivity : BaseActivity() {

    companion object {

        internal const val EXTRA_GROUP_CACHE = "EXTRA_GROUP_CACHE"
        const val EXTRA_RESULT_CHAT_MEMBERS_MODEL = "EXTRA_RESULT_CHAT_MEMBERS_MODEL"

        /**
         * A null model adds a null extra, so loadCache finds nothing and the cache stays an empty
         * map.
         */
        fun start(activity: Activity,
                  model: SelectedMembers?,
                  requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ChatsActivity::class.java).putExtra(EXTRA_GROUP_CACHE, model as Parcelable?),
                requestCode
            )
        }
    }

    private lateinit var chatsAdapter: MultiTypeAdapter<DataModel>
    /**
     * Holds the rows in the order handed to the adapter; onActivityResult walks it by index to
     * choose positions for notifyItemChanged.
     */
    private val rooms = ArrayList<DataModel>()

    /**
     * Maps room id to the members picked in that room. It is replaced by the launch extra, updated
     * per room from the picker, and returned whole on back.
     */
    private var cache = SelectedMembers(HashMap())

    private fun loadCache() {
        intent.getParcelableExtra<SelectedMembers>(EXTRA_GROUP_CACHE)?.let { model ->
            cache = model
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvChats).run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                SpacingDecoration(
                    context.dip(6), false, false
                )
            )

            chatsAdapter = MultiTypeAdapter<DataModel>().apply {
                // Registers one row type with the row layout, a holder factory, a binder that
                // fills avatar and title, and a click handler. The click handler opens the member
                // picker for the tapped room, passing the ids already cached for it.
                registerType<ItemHolder>(
                    R.layout.fc_item_group_file,
                    { view: View -> ItemHolder(view) },
                    { holder: ItemHolder, data: DataModel, _: Int ->
                        val room = ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(data.roomId)
                        // The avatar is loaded only when the room still exists in the current
                        // session's data handler.
                        if (room != null) {
                            ImageLoaders.getRoomAvatarLoader().loadRoom(
                                holder.imageView.context,
                                ServiceLocator.getInstance().sessionManager.currentSession!!,
                                room,
                                holder.imageView
                            )
                        }

                        // Passes the display name, selected count and total count into the ratio
                        // string resource.
                        holder.titleView.text = getString(
                            R.string.fc_text_with_integer_ratio,
                            data.displayName,
                            data.selectedCount,
                            data.totalCount
                        )
                        // The title is tinted with the 4285f4 colour as soon as one member is
                        // selected, and with the 000000 colour at zero.
                        val color = if (data.selectedCount > 0) {
                            R.color.color_4285f4
                        } else {
                            R.color.color_000000
                        }
                        holder.titleView.setTextColor(ContextCompat.getColor(this@ChatsActivity, color))
                    },
                    null,
                    { _: ItemHolder, data: DataModel, _: Int ->
                        val userId = ServiceLocator.getInstance().sessionManager.currentSession?.myUserId
                        // request code 1 is matched in onActivityResult
                        ChatMemberSelectorActivity.start(
                            this@ChatsActivity,
                            data.roomId,
                            userId,
                            cache.map[data.roomId]?.ids,
                            1
                        )
                    },
                    { _: DataModel -> true }
                )
            }
            adapter = chatsAdapter
        }
    }

    /**
     * Drops summaries whose room is missing, then invited, direct and archived rooms, and builds
     * one row per remaining room. Failures go to ErrorLogger.
     */
    @SuppressLint("CheckResult")
    private fun loadRooms() {
        Single.fromCallable(Callable {
            (ServiceLocator.getInstance().sessionManager
                .currentSession?.dataHandler?.store?.summaries ?: emptyList())
                .map { ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(it.roomId) }
                .filterNotNull()
                .filter { room -> !room.isInvited && !RoomSummaryUtils.isDirectRoom(room, null) && room.state?.archive != true  }
                .map {
                    // Selected count comes from the cache and is 0 for rooms with no entry. For
                    // example, 3 cached ids and 12 active members give DataModel(roomId, name, 3,
                    // 12).
                    DataModel(
                        it.roomId,
                        RoomHelper.getRoomDisplayName(
                            ServiceLocator.getInstance().sessionManager.appContext,
                            ServiceLocator.getInstance().sessionManager.currentSession,
                            it
                        ),
                        cache.map[it.roomId]?.ids?.size ?: 0,
                        it.activeMembers.size
                    )
                }
                .sortedWith(DisplayNameComparator(LetterComparator() as Comparator<String>))
        })
            .bindLifecycleSafely(this)
            .singleIoMain()
            .subscribe({
                // Clearing first replaces any earlier contents instead of appending to them.
                rooms.clear()
                rooms.addAll(it)
                chatsAdapter.addItems(rooms)
            }, ErrorLogger)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_chats)

        initToolBar(findViewById(R.id.toolbar))
        loadCache()
        initRecyclerView()
        loadRooms()
    }

    /**
     * Every item reports handled. The toolbar home button goes through onBackPressed, so it also
     * returns the cache.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return true
    }

    /**
     * Back always finishes with RESULT_OK and the current cache, so the caller receives the
     * selection whether or not it changed.
     */
    override fun onBackPressed() {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(EXTRA_RESULT_CHAT_MEMBERS_MODEL, (cache as Parcelable))
        )
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only picker results count: OK result, request code 1 and a non-null intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            val roomId = data.getStringExtra("RESULT_ROOM_ID")
            val model = data.getParcelableExtra<SelectedIdsAndNames>("RESULT_SELECTED_MEMBERS")

            if (model != null) {
                // Replaces any earlier selection for this room. For example, if the picker returns
                // 4 ids for room r, then cache[r] holds those 4 and the row for r shows 4
                // selected.
                cache.map[roomId] = model
                rooms.withIndex().forEach {
                    if (it.value.roomId == roomId) {
                        it.value.selectedCount = model.ids.size
                    }
                    // Sits outside the room-id check, so every row is rebound, not only the
                    // matching one.
                    chatsAdapter.notifyItemChanged(it.index)
                }
            }
        }
    }

    /**
     * The !! means the row layout must contain ivImage and tvTitle, or building the holder throws.
     */
    class ItemHolder(itemView: View): RecyclerView.ViewHolder(itemView)  {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.ivImage)!!
        val titleView: TextView = itemView.findViewById<TextView>(R.id.tvTitle)!!
    }

    /**
     * selectedCount is mutable because onActivityResult updates it in place; the other fields are
     * fixed when the rows are loaded.
     */
    data class DataModel(
        val roomId: String,
        val displayName: String,
        var selectedCount: Int,
        val totalCount: Int
    )

    private class DisplayNameComparator<T>(private val comparator: Comparator<String>): Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Casts both operands to DataModel, so it only works on lists of DataModel and
            // otherwise throws ClassCastException.
            return comparator.compare((o1 as DataModel).displayName, (o2 as DataModel).displayName)
        }
    }

    private object ErrorLogger: Consumer<Throwable> {
        private const val TAG = "ChatsActivity"
        override fun accept(t: Throwable) {
            logError(t)
        }

        /**
         * Logs only the throwable's localized message under the ChatsActivity tag, not the stack
         * trace.
         */
        fun logError(error: Throwable) {
            Log.e(TAG, error.localizedMessage)
        }
    }
}
