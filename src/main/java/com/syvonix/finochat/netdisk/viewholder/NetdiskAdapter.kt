/*
 * Shows one RecyclerView list built from three sections in a fixed order: pending uploads, then
 * netdisk files, then at most one capacity row at the end. Every position-based method turns
 * adapter positions into list indexes by that order, so space-file positions are shifted by
 * uploadFiles.size. The mutator methods change the lists and send the matching notify call. View
 * holders get the adapter itself and read its callbacks and flags from it. The select-mode flag
 * owns selectedPositions and empties it when select mode is switched off.
 */
package com.syvonix.finochat.netdisk.viewholder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvonix.finochat.model.space.Capacity
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.widget.DiffUtilsKt
import com.syvonix.finochat.widget.ListDiffCallback

class NetdiskAdapter : RecyclerView.Adapter<BaseAdapterHolder<*>>() {

    /**
     * Stays null until updateCapacity is first called; while it is null, getItemCount adds no
     * capacity row.
     */
    private var capacity: Capacity? = null

    // 多选模式
    var isSelectMode = false
        set(value) {
            field = value
            // Clearing happens before the listener runs and before the full rebind, so listeners
            // and holders never see a stale selection once the mode is off.
            if (!value) {
                selectedPositions.clear()
            }
            onSelectModeChanged?.invoke(value)
            notifyDataSetChanged()
        }

    var onSelectModeChanged: ((isSelectMode: Boolean) -> Unit)? = null
    /**
     * Receives the adapter's live selectedPositions set itself, not a snapshot.
     */
    var onSelectionChanged: ((positions: Set<Int>) -> Unit)? = null

    // 点击文件或文件夹
    var onItemClick: ((file: SpaceFile, position: Int) -> Unit)? = null
    // 长按文件||文件夹
    var onItemLongClick: ((file: SpaceFile, position: Int) -> Unit)? = null
    /**
     * The Boolean is true when the user chooses to upload again and false when they choose to
     * delete, as set by the alert buttons in UploadFileViewHolder.
     */
    var onUploadRetry: ((file: UploadFile, retry: Boolean) -> Unit)? = null


    val uploadFiles = mutableListOf<UploadFile>()
    val spaceFiles = mutableListOf<SpaceFile>()

    // 是否启用点击事件
    var isEnabled = true
    // 是否允许在多选模式进行文件的选择
    var isCheckable = true
    // 是否显示更多按钮
    var isMoreVisible = true

    /**
     * 多选模式下选中的item position
     */
    val selectedPositions = mutableSetOf<Int>()

    /**
     * Reports nothing outside select mode.
     */
    fun notifySelectionChanged() {
        if (isSelectMode) {
            onSelectionChanged?.invoke(selectedPositions)
        }
    }

    /**
     * Example: with 2 uploads and 3 space files, positions 0–1 are uploads, 2–4 are space files,
     * and 5 is the capacity row when one exists. Images and videos without a securityWall get
     * their own type.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < uploadFiles.size -> ITEM_UPLOAD_FILE
            position < uploadFiles.size + spaceFiles.size -> {
                val item = getItem<SpaceFile>(position)
                when {
                    item.securityWall == null && (item.type == "m.image" || item.type == "m.video") -> ITEM_SPACE_FILE_IMG
                    item.isText() -> ITEM_SPACE_FILE_TEXT
                    else -> ITEM_SPACE_FILE
                }
            }
            else -> ITEM_SPACE_CAPACITY
        }
    }

    /**
     * With 2 uploads, 3 files and a capacity set, this gives 6.
     */
    override fun getItemCount(): Int = uploadFiles.size + spaceFiles.size + if (capacity == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapterHolder<*> {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_UPLOAD_FILE -> UploadFileViewHolder(this,
                    layoutInflater.inflate(R.layout.fc_item_upload_file, parent, false))

            // The three space-file types share one layout. The type only picks a tweak applied
            // once at creation, so recycled holders keep the right shape.
            ITEM_SPACE_FILE_IMG, ITEM_SPACE_FILE_TEXT, ITEM_SPACE_FILE ->
                SpaceFileViewHolder(this
                        , layoutInflater.inflate(R.layout.fc_item_space_file, parent, false))
                        .apply {
                            when (viewType) {
                                ITEM_SPACE_FILE_IMG -> resizeImage()
                                ITEM_SPACE_FILE_TEXT -> resetLayout()
                            }
                        }

            ITEM_SPACE_CAPACITY -> CapacityViewHolder(this, layoutInflater.inflate(R.layout.fc_item_space_capacity, parent, false))

            else -> throw IllegalStateException()
        }
    }

    fun updateCapacity(capacity: Capacity) {
        // Checked before assignment, so only the first capacity inserts a row and later ones
        // refresh it.
        val inserted = this.capacity == null
        this.capacity = capacity
        // The argument is the capacity row's position, just after the last space file; the first
        // capacity adds that row.
        if (inserted) notifyItemInserted(uploadFiles.size + spaceFiles.size)
        else notifyItemChanged(uploadFiles.size + spaceFiles.size)
    }

    fun removeFile(file: SpaceFile) {
        // The file is found by equality. A file that isn't in the list is ignored.
        val index = spaceFiles.indexOf(file)
        if (index >= 0) {
            spaceFiles.removeAt(index)
            // 上传中的文件排在前面，换算成adapter中的position
            notifyItemRemoved(index + uploadFiles.size)
        }
    }

    override fun onBindViewHolder(holder: BaseAdapterHolder<*>, position: Int) {
        when (holder) {
            is SpaceFileViewHolder -> holder.bind(getItem<SpaceFile>(position), position)
            is UploadFileViewHolder -> holder.bind(getItem(position), position)
            is CapacityViewHolder -> holder.bind(getItem(position), position)
        }
    }

    /**
     * With payloads, only upload rows are updated, and only their progress bar. Other holders get
     * nothing from a payload bind.
     */
    override fun onBindViewHolder(holder: BaseAdapterHolder<*>, position: Int, payloads: List<Any>) {
        when {
            payloads.isEmpty() -> onBindViewHolder(holder, position)
            holder is UploadFileViewHolder -> holder.bindPayload(getItem(position), position, payloads)
        }
    }

    /**
     * Returns null when no file has that netdiskID.
     */
    fun findByNetdiskId(netDiskId: String) = spaceFiles.firstOrNull { it.netdiskID == netDiskId }

    /**
     * The cast is unchecked, so T must match the section that position falls in. Past the files it
     * returns capacity, which may be null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getItem(position: Int): T = when {
        position < uploadFiles.size -> uploadFiles[position]
        position >= uploadFiles.size + spaceFiles.size -> capacity
        else -> spaceFiles[position - uploadFiles.size]
    } as T

    fun updateUploadProgress(fileId: String, progress: Int) {
        uploadFiles.indexOfFirst { it.id == fileId }.let {
            // The progress is passed as a payload, so the payload bind redraws just the progress
            // bar instead of the whole row.
            notifyItemChanged(it, progress)
        }
    }

    /**
     * 替换已加载的所有数据
     */
    fun replaceSpaceFiles(data: List<SpaceFile>) {
        spaceFiles.clear()
        spaceFiles.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 追加数据
     */
    fun appendSpaceFiles(data: List<SpaceFile>) {
        spaceFiles.addAll(data)
        // Example: with 2 uploads and 10 files, appending 5 makes 15 files, so the insert starts
        // at 15 − 5 + 2 = 12 and counts 5.
        notifyItemRangeInserted(spaceFiles.size - data.size + uploadFiles.size, data.size)
    }

    fun setUploadFiles(files: List<UploadFile>) {
        // The old contents are snapshotted before clearing, because the diff needs them.
        val oldList = uploadFiles.toList()
        uploadFiles.clear()
        uploadFiles.addAll(files.map { it.copy() })
        // The diff is computed against the incoming files, not the stored copies. Rows are matched
        // by id and compared with ==, and no change payload is produced.
        DiffUtilsKt.dispatchUpdates(this, ListDiffCallback(oldList, files, { it.id }, { a, b -> a == b }, { _, _ -> null }))
    }

    companion object {

        /**
         * These values only tell view types apart between getItemViewType and onCreateViewHolder.
         */
        private const val ITEM_UPLOAD_FILE = 1
        private const val ITEM_SPACE_FILE = 2
        private const val ITEM_SPACE_FILE_IMG = 3
        private const val ITEM_SPACE_FILE_TEXT = 4
        private const val ITEM_SPACE_CAPACITY = 5
    }

}
