/*
 * Shows a file to the user only after it passes a security-wall check, and reports view,
 * screenshot and view-done traces for it. onCreate either asks the netdisk API for the file's
 * security wall or downloads straight away; checkSecurity then routes to an error state, a
 * password prompt, or loadFile. loadFile streams download progress into the status panel and, once
 * data arrives, mounts a FileReaderFragment in the viewer container. The securityWall,
 * fileLoadStarted and filePassword fields carry state between these steps, the retry button and
 * the more-actions bottom sheet.
 */
package com.syvonix.finochatmessage.chat.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.api.NetdiskApiFactory
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.space.Operation
import com.syvonix.finochat.model.space.SecurityWall
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.FileReaderFragment
import com.syvonix.finochat.repository.RepositoryUtils
import com.syvonix.finochat.repository.matrix.JsonElementException
import com.syvonix.finochat.repository.matrix.MatrixMediaKt
import com.syvonix.finochat.repository.netdisk.NetdiskRepository
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.FileSizeFormatter
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.WatermarkHelper
import com.syvonix.finochat.util.TextUtilsKt
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finochat.widget.SheetCallbacks
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.action.FavoriteAction
import com.syvonix.finochatmessage.chat.action.FileAction
import com.syvonix.finochatmessage.chat.action.ForwardAction
import com.syvonix.utility.utils.ActivityLifecycleUtils
import com.syvonix.utility.utils.ClipboardUtils
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fc_activity_security_viewer.*
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.util.JsonUtils
import retrofit2.HttpException

/**
 * 安全墙文件预览
 */
@Route(path = "/finoroom/securityViewerActivity")
class SecurityViewerActivity : BaseActivity() {

    /**
     * Each state pairs a string resource with the drawable shown above it; showState compares
     * whole pairs, so DELETED_STATE and NO_PERMISSION_STATE stay distinct because their strings
     * differ even though they share an icon.
     */
    companion object {
        private val NETWORK_ERROR_STATE = R.string.network_error to R.drawable.ic_nowifi

        private val NO_PERMISSION_STATE = R.string.no_permission to R.drawable.ic_nopass

        private val OVERDUE_STATE = R.string.file_overdue to R.drawable.ic_overtime

        private val DELETED_STATE = R.string.error_delete to R.drawable.ic_nopass
    }

    /**
     * Required extra: the cast throws if "extra" is absent or of another Parcelable type, and
     * every later step reads url, name and mimeType from it.
     */
    private val data: MediaViewerData by lazy { intent.getParcelableExtra<Parcelable>("extra") as MediaViewerData }

    private val roomId: String? by lazy { intent.getStringExtra("roomId") }

    private val file: SpaceFile? by lazy { intent.getParcelableExtra<SpaceFile>("file") }

    private val isWaterMark by lazy { intent.getBooleanExtra("isWaterMark", false) }

    private val isSecurity by lazy { intent.getBooleanExtra("isSecurity", true) }

    /**
     * Parses the message JSON held in data.content; its info.size feeds the size label and the
     * reader fragment, falling back to 0 when missing.
     */
    private val fileMessage: FileMessage? by lazy {
        ChatHelper.getGson().fromJson(data.content, FileMessage::class.java)
    }

    /**
     * Stays null until checkSecurity gets a wall back; null counts as unrestricted everywhere it
     * is read (watermark, open-outside, forward and favorite checks).
     */
    private var securityWall: SecurityWall? = null

    private fun showState(state: Pair<Int, Int>) {
        hideAllViews()
        // Only the network-error state offers a retry, and it keeps the file info visible; every
        // other state just shows the message with its icon.
        if (state == NETWORK_ERROR_STATE) {
            showFileInfo()

            progress.setVisible(false)
            reload.setVisible(true)

            // If no download has begun yet, the failure came from the security check, so the retry
            // reruns it; otherwise it repeats the download with the password that was last used.
            reload.setOnClickListener {
                if (isSecurity && !fileLoadStarted) {
                    showProgress(true, 0)
                    checkSecurity()
                } else {
                    loadFile(filePassword)
                }
            }

        } else {
            errorMsg.setVisible(true)
            errorMsg.setText(state.first)
            errorMsg.setCompoundDrawablesWithIntrinsicBounds(0, state.second, 0, 0)
        }
    }

    /**
     * Set as soon as any download begins; it decides what the retry button repeats and whether the
     * more menu opens at all.
     */
    private var fileLoadStarted = false

    /**
     * Remembered so a retry after a network error can reuse the password without prompting again.
     */
    private var filePassword: String? = null

    @SuppressLint("CheckResult")
    private fun loadFile(password: String? = null) {
        fileLoadStarted = true
        filePassword = password
        hideAllViews()
        viewer.setVisible(true)
        // Download progress events arrive on this stream; bindToLifecycle ties the subscription to
        // this activity's lifecycle.
        MatrixMediaKt.downloadMediaWithProgress(ServiceLocator.getInstance().sessionManager.currentSession!!.mediasCache,
                data.url,
                data.mimeType,
                password,
                data.encryptedFileInfo
        ).bindToLifecycle(this).subscribe({
            // Progress stays visible while no data has arrived; hideAllViews then clears it
            // together with the status panel once the file is ready.
            showProgress(!it.hasData(), it.progress)
            if (it.hasData()) {
                val file = it.data!!
                hideAllViews()
                viewer.setVisible(true)
                // The watermark needs the global switch on plus either a security wall or the
                // isWaterMark extra; it is built from the current user's display name.
                if (ServiceLocator.getInstance().options.watermark.isWatermarkEnable && (securityWall != null || isWaterMark)) {
                    watermark.setWatermark(WatermarkHelper.buildWatermark(ServiceLocator.getInstance().sessionManager.currentSession!!.myUser.displayname))
                    watermark.setDescription(WatermarkHelper.getDescription())
                    // An ARGB int whose small alpha byte keeps the watermark text faint over the
                    // document.
                    watermark.setTextColor(0x26777777)
                    watermark.setVisible(true)
                }
                // Room flags default to false when roomId is null or the room is not in the store,
                // so an unknown room is treated as plain and unencrypted.
                val room = roomId?.let { ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(it) }
                val isE2E = room?.isEncrypted ?: false
                val isSecret = room?.state?.is_secret ?: false
                val isEnableForward = room?.state?.enable_forward ?: false
                val isEnableFavorite = room?.state?.enable_favorite ?: false
                // Example: unencrypted, non-secret room with no wall gives true; any wall,
                // encryption, or a secret room lacking forward or favorite permission gives false.
                val openOutSide = !isE2E && (!isSecret || isEnableForward) &&
                        (!isE2E && (!isSecret || isEnableFavorite)) && securityWall == null
                // replace rather than add, so a later reload swaps out the earlier reader instead
                // of stacking fragments.
                supportFragmentManager.beginTransaction()
                        .replace(R.id.viewer, FileReaderFragment().apply {
                            arguments = FileReaderFragment.createArguments(
                                    file.absolutePath,
                                    data.mimeType,
                                    data.name,
                                    data.url,
                                    password,
                                    openOutSide,
                                    isE2E,
                                    isSecret,
                                    fileMessage?.info?.size ?: 0
                            )
                        })
                        .commit()
            }
        }, {
            AppLogger.logger.logErrorWithThrowable("SecurityViewerActivity", "showFile:", it)
            // Errors carrying a JSON body are read for a numeric "code"; 400 or 410 are shown as
            // deleted, anything else, including unparseable errors, as a network failure.
            val code = (it as? JsonElementException)?.jsonElement?.asJsonObject?.get("code")?.asInt
            if (code == 400 || code == 410)
                showState(DELETED_STATE)
            else
                showState(NETWORK_ERROR_STATE)
        })
    }

    /**
     * Calls hideAllViews first, so showing progress also hides the viewer, error text and password
     * panel.
     */
    private fun showProgress(show: Boolean, value: Int) {
        hideAllViews()
        showFileInfo()
        progress.run {
            setVisible(show)
            reload.setVisible(false)
            // Inside run this sets the progress bar's own progress value, not a field of the
            // activity.
            progress = value
        }
    }

    /**
     * Outcomes are checked in order: outside readable range, then overdue, then password required,
     * else load with the wall's stored password.
     */
    @SuppressLint("CheckResult")
    private fun checkSecurity() {
        NetdiskApiFactory.getNetdiskApi().getSecurityWall(data.url)
                .singleIoMain()
                .subscribe({ detail ->
                    securityWall = detail.securityWall
                    securityWall?.owner = detail.owner
                    // True only when a wall exists and isInReadableRange returns false; with a
                    // null wall the comparison yields true and the negation skips this branch.
                    if (!(securityWall?.isInReadableRange() != false)) {
                        showState(NO_PERMISSION_STATE)
                    } else if (securityWall?.isOverDue() ?: false) {
                        showState(OVERDUE_STATE)
                    } else if (securityWall?.isNeedCheckPassword() ?: false) {
                        showPasswordInput()
                    } else {
                        loadFile(detail.securityWall?.password)
                    }
                }, {
                    AppLogger.logger.logErrorWithThrowable("SecurityViewerActivity", "checkSecurity:", it)
                    // HTTP 410 means deleted; 404 is taken as no wall for this file and loads it
                    // with no password; other failures, including non-HTTP ones, show the retry
                    // state.
                    val code = (it as? HttpException)?.code()
                    when {
                        code == 410 -> showState(DELETED_STATE)
                        code == 404 -> loadFile()
                        else -> showState(NETWORK_ERROR_STATE)
                    }
                })
    }

    /**
     * Hides the four main panels so each state method can then show exactly the ones it needs.
     */
    private fun hideAllViews() {
        viewer.setVisible(false)
        errorMsg.setVisible(false)
        ll_status.setVisible(false)
        llPassword.setVisible(false)
    }

    @SuppressLint("SetTextI18n")
    private fun showFileInfo() {
        ll_status.setVisible(true)
        // The icon is chosen from the file extension, using an empty extension when the name is
        // null.
        file_icon.setImageResource(FileIconMapper.getIconResource(data.name?.let { TextUtilsKt.getFileExtension(it) } ?: ""))
        file_name.text = data.name
        file_size.text = "文件大小:${FileSizeFormatter.formatSize(fileMessage?.info?.size ?: 0)}"
    }

    /**
     * Focus is requested first and the keyboard is opened in a post so it runs after the field is
     * laid out.
     */
    private fun showPasswordInput() {
        hideAllViews()
        llPassword.setVisible(true)
        etPassword.requestFocus()
        etPassword.post {
            ClipboardUtils.showInputBoard(this, etPassword)
        }

        btnConfirm.setOnClickListener {
            val password = etPassword.text.toString()
            // The typed text is compared with the password from the wall response; a match hides
            // the keyboard and downloads with that password.
            if (password == securityWall?.password) {
                ActivityLifecycleUtils.hideSoftInput(this)
                loadFile(etPassword.text.toString())
            } else {
                tvPasswordError.setVisible(true)
                etPassword.setSelection(0, etPassword.length())
                // Shake: moves from -20 to 20 px in 100 ms, reversing, with repeatCount 3 giving
                // four passes, about 400 ms.
                TranslateAnimation(-20f, 20f, 0f, 0f).apply {
                    duration = 100
                    repeatMode = Animation.REVERSE
                    repeatCount = 3
                }.run {
                    etPassword.startAnimation(this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_security_viewer)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(data.name)

        // Clears any fixed orientation so the screen follows the device while viewing.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        // isSecurity defaults to true, so the wall check runs unless the caller opts out; the
        // opt-out path marks loading started itself so the menu is usable at once.
        if (isSecurity) {
            showProgress(true, 0)
            checkSecurity()
        } else {
            fileLoadStarted = true
            loadFile()
        }

        // Every screenshot taken while this activity is registered is reported as a SCREENSHOT
        // trace for this file and room.
        RepositoryUtils.registerScreenshotCallback(this) { _, _ ->
            NetdiskRepository.instance.reportTrace(
                    roomId, Operation.SCREENSHOT, data.url, null)
        }

        // VIEW is reported once per creation; onDestroy pairs it with VIEWDONE before calling
        // super.
        NetdiskRepository.instance.reportTrace(roomId, Operation.VIEW, data.url, null)
    }

    override fun onDestroy() {
        NetdiskRepository.instance.reportTrace(roomId, Operation.VIEWDONE, data.url, null)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.fc_menu_more, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.more) {
            showMoreMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Recomputes the room permissions at menu time, so changes to room state since the file loaded
     * are reflected.
     */
    private fun showMoreMenu() {
        // Nothing is offered until a download has started, so actions cannot run while the wall
        // check is pending or after it refused access.
        if (!fileLoadStarted) {
            return
        }
        val isGroup = intent.getBooleanExtra("isGroup", false)
        val room = roomId?.let { ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(it) }
        val isE2E = room?.isEncrypted ?: false
        val isSecret = room?.state?.is_secret ?: false
        val isEnableForward = room?.state?.enable_forward ?: false
        val isEnableFavorite = room?.state?.enable_favorite ?: false
        // Forwarding ignores encryption, but favoriting and opening outside require an unencrypted
        // room, and opening outside also needs no wall.
        val forward = !isSecret || isEnableForward
        val favorite = !isE2E && (!isSecret || isEnableFavorite)
        val openOutSide = forward && favorite && securityWall == null
        val actions = ArrayList<Pair<Int, () -> Unit>>()
        val option = ServiceLocator.getInstance().options
        // Forward is listed when not hidden by options and there is either a netdisk file or
        // message content to send.
        if (!option.chat.isHideForward && (file != null || data.content.isNotEmpty())) {
            actions.add(R.string.forward to {
                if (forward) {
                    // A null wall, or one whose isForwardable is true, allows forwarding; netdisk
                    // files go to the space forward screen, messages through ForwardAction.
                    if (securityWall?.isForwardable() != false) {
                        if (file != null) {
                            ARouter.getInstance().build("/finonetdisk/spaceForwardActivity")
                                    .withParcelable("file", file)
                                    .withBoolean("isGroup", isGroup)
                                    .navigation(this)
                        } else {
                            ForwardAction.forward(this, data.content, roomId, securityWall?.isForwardable() != false)
                        }
                    } else {
                        toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，已设置禁止转发"))
                    }
                } else if (isSecret) {
                    toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName(
                            "此群是保密群，已设置禁止转发"))
                } else {
                    toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，已设置禁止转发"))
                }
            })
        }
        if (!option.chat.isHideFavorite && data.content.isNotEmpty()) {
            actions.add(R.string.favorite to {
                if (favorite) {
                    if (securityWall?.isFavoriteable() != false) {
                        val session = ServiceLocator.getInstance().sessionManager.currentSession!!

                        val event = session.dataHandler.store.getEvent(
                                data.eventId, roomId)
                        // The favorite's sender falls back from the stored event's sender to the
                        // netdisk file owner, then to the user id in the viewer data.
                        val sender = event?.sender ?: file?.owner ?: data.userId
                        FavoriteAction.addFavorite(
                                this,
                                data.msgType,
                                data.content,
                                data.url,
                                sender, roomId, securityWall?.isFavoriteable() != false)
                    } else {
                        toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，已设置禁止收藏"))
                    }
                } else if (isE2E) {
                    toast(R.string.fc_e2ee_room_forbid_favorite)
                } else if (isSecret) {
                    toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName(
                            "此群是保密群，已设置禁止收藏"))
                } else {
                    toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，已设置禁止收藏"))
                }
            })
        }
        // Images get no open-with-other-app entry; other types check openOutSide and explain the
        // first blocking reason found.
        if (data.msgType != "m.image") {
            actions.add(R.string.open_by_other to {
                if (openOutSide) {
                    FileAction.viewer.open(this, data)
                } else if (isE2E) {
                    toast(R.string.fc_e2ee_room_file_not_allowed_to_open_by_other_apps)
                } else if (isSecret) {
                    toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此群是保密群，不能使用其他程序打开"))
                } else {
                    toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，不能使用其他程序打开"))
                }
            })
        }
        // The sheet's item ids are the list indices, so the listener runs the matching lambda;
        // Cancel maps to an empty one.
        actions.add(R.string.cancel to {})
        // Menu item ids are the indices into actions
        BottomSheet.Builder(this)
                .setMenuItems(actions.mapIndexed { index, action ->
                    BottomSheetMenuItem(this, index, getString(action.first), null)
                })
                .setListener(SheetCallbacks(null) { _, item, _ ->
                    actions[item.itemId].second()
                })
                .show()
    }

    /**
     * Restarts the download with no password argument after a configuration change, which also
     * resets filePassword to null and replaces the reader fragment.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        this.loadFile()
        AppLogger.logger.logWarning("haha", "onConfigurationChanged -> ${newConfig?.orientation}")
    }
}
