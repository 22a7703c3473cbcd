/*
 * Shows a paged, pull-to-refresh list of net-disk files for one space kind (private, a user's
 * public space, or a room), fed by a FileViewModel and rendered by a NetdiskAdapter. The companion
 * builds the fragment's arguments and a long-press bottom-sheet menu whose entries depend on room
 * secrecy, the file's security wall, app options and ownership. onViewCreated wires the list,
 * swipe refresh, endless scroll and the multi-select bar, creates the view model before anything
 * observes it, then binds observers and reloads. RxBus events either reload at once or set a dirty
 * flag that is consumed on resume or when the fragment becomes visible.
 */
package com.syvonix.finochat.netdisk

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.annotation.Keep
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.NetdiskApiFactory
import com.syvonix.finochat.model.space.FileReq
import com.syvonix.finochat.model.space.Operation
import com.syvonix.finochat.model.space.PublicFile
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.DisposableFragment
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory
import com.syvonix.finochat.netdisk.service.NetDiskService
import com.syvonix.finochat.netdisk.detail.FileTagsActivity
import com.syvonix.finochat.netdisk.detail.SpaceDetailActivity
import com.syvonix.finochat.netdisk.detail.SpaceDetailOperationMonitorActivity
import com.syvonix.finochat.netdisk.search.ui.FileSearchActivity
import com.syvonix.finochat.netdisk.securityWall.SpaceForwardActivity
import com.syvonix.finochat.netdisk.viewholder.NetdiskAdapter
import com.syvonix.finochat.netdisk.viewmodel.FileViewModel
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.event.NetDiskTagEvent
import com.syvonix.finochat.repository.event.NetDiskWallEvent
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.event.SpaceTypeEvent
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.repository.matrix.MatrixMediaKt
import com.syvonix.finochat.repository.netdisk.NetdiskRepository
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.FileUtils
import com.syvonix.finochat.util.requestPermissions
import com.syvonix.finochat.util.completableIoMain
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.ConsistentLinearLayoutManager
import com.syvonix.finochat.widget.EndlessScrollListener
import com.syvonix.finochat.widget.SheetCallbacks
import com.syvonix.finochat.widget.SpacingDecoration
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fc_fragment_file_space.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import java.io.File

/**
 * CheckResult is suppressed because several Rx chains here are subscribed without keeping the
 * returned Disposable; only the RxBus subscriptions are bound to the lifecycle.
 */
@SuppressLint("CheckResult")
@Keep
@Route(path = "/finonetdisk/fileSpaceFragment")
open class FileSpaceFragment : DisposableFragment() {

    /**
     * Argument keys plus static helpers that need an Activity and adapter passed in rather than a
     * fragment instance.
     */
    companion object {
        /**
         * These keys are written by args and read back lazily by the type, roomId and userId
         * properties.
         */
        const val ARG_USER_ID = "userId"
        const val ARG_ROOM_ID = "roomId"
        const val ARG_TYPE = "type"

        private const val TAG = "FileSpaceFragment"

        /**
         * The type is stored by enum name and read back with valueOf, so the two must match. A
         * Public space stores id under ARG_USER_ID and a Room under ARG_ROOM_ID; for example
         * args(SpaceType.Room, id) yields type "Room" plus roomId.
         */
        @JvmStatic
        fun args(type: SpaceType, id: String? = null) =
            Bundle().apply {
                putString(ARG_TYPE, type.name)
                // For Private, any id passed is ignored.
                if (type != SpaceType.Private) {
                    putString(if (type == SpaceType.Public) ARG_USER_ID else ARG_ROOM_ID, id)
                }
            }

        /**
         * The copy runs only inside the permission callback. The third argument is the saved
         * file's name source; the menu fills it with the message body.
         */
        private fun requestSaveFile(activity: Activity, file: File, type: String) {
            activity.requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), {
                val newfile = FileUtils.saveFileInto3(file, Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), type)

                // A null result from saveFileInto3 is treated as a failed copy.
                if (newfile == null) {
                    activity.toast(R.string.save_failed)
                } else {
                    // 这里直接保存到了公共下载目录，需要刷新
                    val path = newfile.absolutePath
                    // The file is announced twice, once through MediaScannerConnection and once
                    // through the scan-file broadcast, so media apps pick it up from the public
                    // Downloads folder.
                    val s = arrayOf(path)
                    MediaScannerConnection.scanFile(activity, s, null
                    ) { path, uri -> AppLogger.logger.logDebug("ExternalStorage", "Scanned: " + path + ",Uri:" + uri) }
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.parse("file://$path")
                    activity.sendBroadcast(intent)

                    // The toast appends the absolute path so the user sees where the file went.
                    activity.toast(activity.getString(R.string.saved) + "至" + path)
                }
            })
        }

        /**
         * Collects (string resource, action) pairs in a fixed order: forward, favorite, edit tag,
         * save, operation monitor, more, delete, cancel. Each entry is added only when its
         * condition holds, except cancel, which is always added. canEidt is used as it stands and
         * only controls an extra event after a non-public delete.
         */
        fun showFileMenu(
            activity: Activity,
            file: SpaceFile,
            spaceType: SpaceType,
            filesAdapter: NetdiskAdapter,
            userId: String? = null,
            roomId: String? = null,
            canDelete: Boolean = false,
            canEidt: Boolean = false
        ) {
            // The room is looked up only when roomId is given. A missing session or an unknown
            // room leaves it null, which is treated as non-secret below.
            val bus = ServiceLocator.getInstance()
            var room: Room? = null
            if (roomId != null) {
                room = bus.sessionManager.currentSession?.dataHandler?.store?.getRoom(roomId)
            }
            // In a secret room, forwarding and favoriting follow the room's flags and default to
            // off; outside secret rooms both start enabled.
            val isSecret = room?.state?.is_secret ?: false
            val forwardEnabled = if (isSecret) (room?.state?.enable_forward ?: false) else true
            val favoriteEnabled = if (isSecret) (room?.state?.enable_favorite ?: false) else true
            val message = file.getMessage<Message>()
            val items: MutableList<Pair<Int, () -> Any>> = mutableListOf()
            // The wall's owner is assigned before the isForwardable, isFavoriteable and
            // isDownloadable calls below.
            file.securityWall?.owner = file.owner
            // A file without a security wall counts as forwardable.
            val spaceForwardable = file.securityWall?.isForwardable() ?: true
            // Public allows favoriting only in someone else's space, Room follows the wall, and
            // Private and any other type never do.
            val spaceFavoriteable =
                when (spaceType) {
                    SpaceType.Public -> {
                        // The `!!` means the menu must only be opened with an active session.
                        if (userId != bus.sessionManager.currentSession!!.myUserId) {
                            file.securityWall?.isFavoriteable() ?: true
                        } else false
                    }
                    SpaceType.Room -> {
                        file.securityWall?.isFavoriteable() ?: true
                    }
                    else -> false
                }
            // Only m.file, m.video and m.image can be saved; other types such as location or audio
            // never get the entry.
            val downloadEnabled =
                if (listOf("m.file", "m.video", "m.image").contains(file.type)) file.securityWall?.isDownloadable()
                    ?: true else false
            val canForward =
                forwardEnabled && spaceForwardable && !bus.options.chat.isHideForward
            val canFavorite =
                favoriteEnabled && spaceFavoriteable && !bus.options.chat.isHideFavorite
            // Secret rooms never allow saving, whatever the wall says.
            val canDownload = !isSecret && downloadEnabled
            if (canForward) {
                items.add(R.string.forward to {
                    // Audio messages get an alert ("voice messages cannot be forwarded") instead
                    // of the forward screen.
                    if (file.getMessage<Message>()?.msgtype == "m.audio") {
                        activity.alert(Appcompat, "语音消息不能转发") {
                            positiveButton("确定") { it.dismiss() }
                        }.show()
                    } else {
                        SpaceForwardActivity.start(activity, file, spaceType == SpaceType.Room)
                    }
                })
            }
            if (canFavorite) {
                // The favorite request carries the space's userId as owner in a Public space and
                // the file's owner otherwise; content!! requires the file to have content.
                items.add(R.string.favorite to {
                    NetdiskRepository.instance.favorite(
                        activity,
                        FileReq(
                            file.type,
                            file.content!!,
                            file.netdiskID,
                            if (spaceType == SpaceType.Public) userId else file.owner,
                            roomId
                        )
                    )
                })
            }
            // Tag editing is offered always in Private, in Public only for the current user's own
            // files, and never in a Room.
            when (spaceType) {
                SpaceType.Private -> {
                    items.add(R.string.edit_tag to {
                        activity.startActivity<FileTagsActivity>("extra" to file)
                    })
                }
                SpaceType.Public -> {
                    if (file.owner == bus.sessionManager.currentSession!!.myUserId) {
                        items.add(R.string.edit_tag to {
                            activity.startActivity<FileTagsActivity>("extra" to file)
                        })
                    }
                }
                else -> {
                }
            }
            if (canDownload) {
                items.add(R.string.fc_save_to_phone to {
                    // The download URL is built from the file id, the wall password (may be null)
                    // and the session authorization.
                    val url = NetDiskService.getDownloadUrl(
                        file.netdiskID,
                        file.securityWall?.password,
                        ServiceLocator.getInstance().sessionManager.currentSession!!.credentials.authorization
                    )
                    // The cast relies on the type check above limiting saving to media types.
                    val mimeType = (message as MediaMessage).mimeType
                    val mediasCache = ServiceLocator.getInstance().sessionManager.currentSession!!.mediasCache
                    MatrixMediaKt.downloadMedia(mediasCache, url, mimeType, null)
                        .subscribe({ downloaded ->
                            requestSaveFile(activity, downloaded, message.body ?: "")
                        }, {
                            AppLogger.logger.logErrorWithThrowable(TAG, "showFileOptionMenu", it)
                            activity.toast(R.string.save_failed)
                        })
                    // The download trace is reported as soon as the download starts, independent
                    // of whether it succeeds.
                    NetdiskRepository.instance.reportTrace(roomId, Operation.DOWNLOAD, file.netdiskID, null)
                })
            }
            // Tracing needs the current user to own the file and traceable to be exactly true;
            // null counts as false.
            val canTrace = file.owner ==
                    bus.sessionManager.currentSession?.myUserId
                    && file.traceable == true
            if (canTrace) {
                items.add(R.string.operation_monitor to {
                    activity.startActivity<SpaceDetailOperationMonitorActivity>("EXTRA_DATA_OBJ" to file)
                })
            }
            // The adapter created in onViewCreated starts with isCheckable false, so this entry
            // depends on something turning it on.
            if (filesAdapter.isCheckable) {
                items.add(R.string.more to {
                    filesAdapter.isSelectMode = true
                })
            }
            // In a room, the owner of a file may delete it even when canDelete is false.
            val allowCurrentUserDeleteGroupFile =
                (spaceType == SpaceType.Room) && bus.sessionManager.currentSession!!.myUserId == file.owner
            if (canDelete || allowCurrentUserDeleteGroupFile) {
                items.add(R.string.delete to {
                    activity.alert(Appcompat, "是否确定删除") {
                        positiveButton("删除") {
                            // In a public space, "delete" only unpublishes the file by setting
                            // public to false, then asks the public list to reload.
                            if (spaceType == SpaceType.Public) {
                                NetDiskServiceFactory.create4()
                                    .updatePublic(file.netdiskID, PublicFile(false))
                                    .completableIoMain()
                                    .subscribe({
                                        file.public = false
                                        activity.toast("删除成功")
                                        SpaceTypeEvent(SpaceType.Public).publish()
                                    }, {
                                        activity.toast("删除失败")
                                    })
                            } else {
                                // Other spaces delete the timeline entry on the server; on success
                                // the local DAO row and the shown item are removed, and a public
                                // file also triggers a public-space reload.
                                NetdiskApiFactory.getNetdiskApi()
                                    .deleteTimeline(file.netdiskID)
                                    .completableIoMain()
                                    .subscribe({
                                        DatabaseHolder.INSTANCE.daoSession.spaceFileDao.deleteByKey(file.netdiskID)
                                        val shown = filesAdapter.findByNetdiskId(file.netdiskID)
                                        if (shown != null) {
                                            filesAdapter.removeFile(shown)
                                            if (file.public) {
                                                SpaceTypeEvent(SpaceType.Public).publish()
                                            }
                                        }
                                        if (canEidt) {
                                            SpaceTypeEvent(spaceType).publish()
                                        }
                                        activity.toast("删除成功")
                                    }, { e ->
                                        AppLogger.logger.logErrorWithThrowable(TAG, "Delete file", e)
                                        activity.toast("删除失败")
                                    })
                            }
                        }
                        negativeButton(R.string.cancel) {}
                    }.show()
                })
            }
            // Cancel is always added, so the isNotEmpty check below always passes.
            items.add(R.string.cancel to {})
            if (items.isNotEmpty()) {
                val ctx = activity
                // The menu item id is the index into items
                BottomSheet.Builder(ctx)
                    .setTitle(file.getMessage<Message>()?.displayTitle())
                    .setMenuItems(items.mapIndexed { index, pair ->
                        BottomSheetMenuItem(ctx, index, ctx.getString(pair.first), null)
                    })
                    .setListener(SheetCallbacks(null, { _, item, _ ->
                        items[item.itemId].second.invoke()
                    }))
                    .show()
            }
        }
    }

    /**
     * Requires the fragment to be created with ARG_TYPE; a missing argument or an unknown name
     * throws on first access.
     */
    val type by lazy {
        SpaceType.valueOf(arguments?.getString(ARG_TYPE)!!)
    }

    /**
     * Null unless the arguments came from args with SpaceType.Room.
     */
    val roomId by lazy {
        arguments?.getString(ARG_ROOM_ID)
    }

    /**
     * Null unless the arguments came from args with SpaceType.Public.
     */
    val userId by lazy {
        arguments?.getString(ARG_USER_ID)
    }
    /**
     * Assigned inside onViewCreated; anything touching it before then throws.
     */
    protected lateinit var filesAdapter: NetdiskAdapter
    private lateinit var endlessScroll: EndlessScrollListener

    /**
     * Set when a matching event arrives while the fragment is not resumed, or on any wall event;
     * checkRefresh reloads and clears it.
     */
    private var isDataDirty = false

    protected lateinit var statusLayoutManager: StatusLayoutManager

    lateinit var viewModel: FileViewModel

    /**
     * Holds the activity title while select mode replaces it with a count, so it can be restored
     * on exit.
     */
    var title: CharSequence? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_file_space, container, false)
    }

    /**
     * The view model is created first because the scroll and refresh listeners call it, and
     * observers are bound before reload so the first result is seen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onCreateViewModel()

        swipeRefreshLayout.setColorSchemeColors(requireContext().attrColor(R.attr.TP_color_normal))
        swipeRefreshLayout.setOnRefreshListener { reload() }
        // The empty layout replaces rvFiles when onBindViewModel finds no files at all.
        statusLayoutManager = StatusLayoutManager.Builder(rvFiles)
            .setEmptyLayout(R.layout.fc_layout_empty)
            .build()

        rvFiles.apply {
            layoutManager = ConsistentLinearLayoutManager(context)
            addItemDecoration(SpacingDecoration(context.dip(6), false, false))
            adapter = NetdiskAdapter().also {
                filesAdapter = it
                it.isCheckable = false
            }
            // Reaching the end of the list asks the view model for the next page via
            // refresh(true); isLoading starts false so the first trigger is accepted.
            endlessScroll = EndlessScrollListener(layoutManager!!, { _, _, _ ->
                viewModel.refresh(true)
            }, 10, 4).apply {
                isLoading = false
            }
            addOnScrollListener(endlessScroll)

            // Touching the list hides the keyboard; returning false leaves the touch for scrolling
            // and clicks.
            setOnTouchListener { _, _ ->
                activity?.let { ActivityLifecycleUtils.hideSoftInput(it) }
                false
            }
        }

        initMultiSelect()

        // Location files open the location screen with their coordinates and nothing happens if
        // their info is missing; every other file opens the detail screen.
        filesAdapter.onItemClick = { spaceFile, _ ->
            val isGroup = type == SpaceType.Room
            if (spaceFile.type == "m.location") {
                val locationMessage = spaceFile.getMessage<Message>() as LocationMessage?
                val info = locationMessage?.info
                if (info != null) {
                    ARouter.getInstance()
                        .build("/finoroom/locationActivity")
                        .withString("name", info.name)
                        .withString("address", info.address)
                        .withDouble("latitude", info.latitude.toDouble())
                        .withDouble("longitude", info.longitude.toDouble())
                        .withString("EXTRA_ROOM_ID", this@FileSpaceFragment.roomId ?: "")
                        .withString("EXTRA_USER_ID", this@FileSpaceFragment.userId ?: "")
                        .withParcelable("EXTRA_SPACE_FILE", spaceFile)
                        .withBoolean("EXTRA_IS_GROUP", isGroup)
                        .navigation(this@FileSpaceFragment.context)
                }
            } else {
                SpaceDetailActivity.SpaceDetailLauncher.start(this@FileSpaceFragment.requireContext(), spaceFile, roomId, isGroup)
            }
        }

        //私人直接显示搜索框
        etSearch.apply {
            // The search box is shown only in the private space.
            setVisible(type == SpaceType.Private)
        }

        //私人可以搜索
        etSearch.setOnClickListener {
            val context = requireContext()
            val userId = ServiceLocator.getInstance().sessionManager.currentSession?.myUserId
            // Requires a logged-in session; a null user id throws here.
            FileSearchActivity.Launcher.start(context, userId!!)
        }

        // The long-press menu gets this fragment's delete right and leaves canEidt at its default
        // of false.
        filesAdapter.onItemLongClick = { spaceFile, _ ->
            showFileMenu(
                requireActivity(),
                spaceFile,
                type,
                filesAdapter,
                userId,
                roomId,
                getCanDelete()
            )
        }

        onBindViewModel()
        reload()
    }

    /**
     * Public allows deleting only in the current user's own space and Private always does; Room
     * returns false because showFileMenu checks room file ownership itself.
     */
    private fun getCanDelete(): Boolean {
        return when (type) {
            SpaceType.Public -> {
                val sessionManager = ServiceLocator.getInstance().sessionManager
                val userIdValue = this.userId
                sessionManager.currentSession!!.myUserId == userIdValue
            }
            SpaceType.Private -> {
                true
            }
            else -> false
        }
    }

    /**
     * The key joins the class name and the type, e.g. the class name followed by "Room", so each
     * space type gets its own view model instance. Room requires roomId and Public requires
     * userId, or the `!!` throws.
     */
    protected open fun onCreateViewModel() {
        viewModel = ViewModelProviders
            .of(this)
            .get(
                FileViewModel::class.java.name + type,
                FileViewModel::class.java
            )

        viewModel.spaceType = type
        if (type == SpaceType.Room) {
            viewModel.roomId = roomId!!
        }
        if (type == SpaceType.Public) {
            viewModel.owner = userId!!
        }
    }

    /**
     * isRefresh tells a first page from a later one. A first page replaces the list, scrolls to
     * top and resets the endless scroller; a later page is appended, and an empty page stops
     * automatic loading.
     */
    protected open fun onBindViewModel() {
        observe(viewModel.loading, swipeRefreshLayout::setRefreshing)
        observe(viewModel.files) {
            if (viewModel.isRefresh) {
                // The empty layout is chosen only when both the new list and the currently shown
                // list are empty, checked before the replacement.
                if (it.isEmpty() && filesAdapter.spaceFiles.isEmpty()) {
                    statusLayoutManager.showEmptyLayout()
                } else {
                    statusLayoutManager.showSuccessLayout()
                }
                filesAdapter.replaceSpaceFiles(it)
                rvFiles.scrollToPosition(0)
                endlessScroll.reset()
            } else {
                filesAdapter.appendSpaceFiles(it)
                endlessScroll.setAutoLoadEnabled(it.isNotEmpty())
            }
        }

        // Only events for this fragment's space type count: reload now if resumed, otherwise defer
        // through isDataDirty.
        RxBus.instance.bus.ofType(SpaceTypeEvent::class.java)
            .filter { it.spaceType == type }
            .bindToLifecycle(this)
            .subscribe {
                if (isResumed) {
                    reload()
                } else {
                    isDataDirty = true
                }
            }

        // A tag change updates the matching item's tag in place, without reloading.
        RxBus.instance.bus.ofType(NetDiskTagEvent::class.java)
            .bindToLifecycle(this)
            .subscribe {
                filesAdapter.findByNetdiskId(it.netDiskID)?.tag = it.tag
            }

        // A wall change only marks the data dirty; the reload waits for the next resume or
        // visibility change.
        RxBus.instance.bus.ofType(NetDiskWallEvent::class.java)
            .bindToLifecycle(this)
            .subscribe {
                isDataDirty = true
            }
    }

    /**
     * Being offline only shows a toast; the first-page refresh is still requested.
     */
    protected open fun reload() {
        if (!ServiceLocator.getInstance().networkManager.isNetworkConnected()) {
            activity?.toast(R.string.network_error_tip)
        }
        viewModel.refresh(false)
    }

    /**
     * Entering select mode disables swipe refresh, shows the options bar and saves the activity
     * title; leaving restores the title. An activity implementing SelectModeListener is told
     * either way.
     */
    private fun initMultiSelect() {
        filesAdapter.onSelectModeChanged = { active ->
            swipeRefreshLayout.isEnabled = !active
            groupsOptions.setVisible(active)
            if (active) {
                title = activity!!.title
            } else {
                activity!!.title = title
            }

            selectModeListener?.onSelectModeChanged(active)
        }
        filesAdapter.onSelectionChanged = {
            activity!!.title = getString(R.string.select_file_count, it.size)
            // Forwarding and tag editing take one file; deleting takes any number.
            tvPush.isEnabled = it.size == 1
            tvTag.isEnabled = it.size == 1
            tvDelete.isEnabled = it.isNotEmpty()
        }

        // Tagging in select mode exists only in the private space, and deleting follows
        // getCanDelete.
        tvTag.setVisible(type == SpaceType.Private)
        tvDelete.setVisible(getCanDelete())

        // Forwarding takes the first selected file, then select mode is left.
        tvPush.setOnClickListener {
            selectedFiles().firstOrNull()?.let { SpaceForwardActivity.start(requireActivity(), it, type == SpaceType.Room) }
            filesAdapter.isSelectMode = false
        }
        tvTag.setOnClickListener {
            selectedFiles().firstOrNull()?.let { activity?.startActivity<FileTagsActivity>("extra" to it) }
            filesAdapter.isSelectMode = false
        }
        // Nothing happens without a selection; otherwise deletion waits for the confirmation
        // dialog.
        tvDelete.setOnClickListener {
            val files = selectedFiles()
            if (files.isNotEmpty()) activity?.alert(Appcompat, "是否确定删除") {
                positiveButton("删除") { deleteFiles(files) }
                negativeButton(R.string.cancel) {}
            }?.show()
        }
    }

    /** The files checked in select mode, in list order. */
    private fun selectedFiles(): List<SpaceFile> =
        filesAdapter.selectedPositions.sorted().mapNotNull {
            // Adapter positions count the upload rows before spaceFiles, so their count is
            // subtracted; with 2 uploads, position 3 maps to spaceFiles[1], and positions on
            // upload rows go negative and are dropped by getOrNull.
            filesAdapter.spaceFiles.getOrNull(it - filesAdapter.uploadFiles.size)
        }

    /** Deletes the files as the file menu does one: a public space unpublishes, others delete. */
    private fun deleteFiles(files: List<SpaceFile>) {
        // concatMapCompletable deletes one file at a time in list order. The first failure stops
        // the rest, shows a toast and reloads so the list matches the server again.
        val service = NetDiskServiceFactory.create4()
        val api = NetdiskApiFactory.getNetdiskApi()
        io.reactivex.Observable.fromIterable(files)
            .concatMapCompletable {
                if (type == SpaceType.Public) service.updatePublic(it.netdiskID, PublicFile(false))
                else api.deleteTimeline(it.netdiskID).doOnComplete {
                    DatabaseHolder.INSTANCE.daoSession.spaceFileDao.deleteByKey(it.netdiskID)
                }
            }
            .completableIoMain()
            .subscribe({
                // On success select mode ends and this space reloads through its own event; the
                // public list reloads too if any deleted file was public.
                filesAdapter.isSelectMode = false
                activity?.toast("删除成功")
                SpaceTypeEvent(type).publish()
                if (files.any { it.public }) SpaceTypeEvent(SpaceType.Public).publish()
            }, { e ->
                AppLogger.logger.logErrorWithThrowable(TAG, "Delete files", e)
                activity?.toast("删除失败")
                reload()
            })
    }

    override fun onResume() {
        super.onResume()
        // Picks up changes that arrived while the fragment was paused.
        checkRefresh()
    }

    /**
     * For pager hosts, becoming visible also applies a pending reload.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            checkRefresh()
        }
    }

    /**
     * The cancel action is added hidden; onOptionsItemSelected uses it to leave select mode.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val cancel = menu.add(
            Menu.NONE,
            R.id.cancel_action,
            Menu.NONE, R.string.cancel
        )
        cancel.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        cancel.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The cancel action is consumed only while select mode is on; otherwise it falls through
        // to the default handling.
        if (item.itemId == R.id.cancel_action) {
            if (filesAdapter.isSelectMode) {
                filesAdapter.isSelectMode = false
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The flag is cleared after the reload is requested, so one pending change causes one reload.
     */
    private fun checkRefresh() {
        if (isDataDirty) {
            reload()
            isDataDirty = false
        }
    }

    /**
     * Back leaves select mode and is consumed; otherwise returning false lets the host handle it.
     */
    override fun onBackPressed(): Boolean {
        if (filesAdapter.isSelectMode) {
            filesAdapter.isSelectMode = false
            return true
        }
        return false
    }

    /**
     * Looked up on each access; null when the hosting activity does not implement the interface.
     */
    private val selectModeListener get() = activity as? SelectModeListener

    /**
     * Implemented by a host activity that needs to react when the list enters or leaves
     * multi-select.
     */
    interface SelectModeListener {
        fun onSelectModeChanged(enabled: Boolean)
    }

}
