/*
 * Lets the user write a notice with its text, an optional single attachment and a set of
 * receivers, then sends it through NoticeCreateViewModel. All draft state (receivers,
 * organizations, toAll, uploadFile, path, fileSize) lives in the view model, and the activity
 * redraws its views by observing receiversChanged, uploadFile and uploadProgress. Picked files
 * come back through onActivityResult and go to the view model's upload method. While the activity
 * exists, FileUploadService stays bound through the view model's serviceConnection. The send menu
 * item is re-evaluated through invalidateOptionsMenu on every text change and every uploadFile
 * update.
 */
package com.syvonix.finowork.notice

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.syvonix.finochat.util.FileIconMapper
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finochat.util.requestPermissions
import com.syvonix.finochat.util.createListDivider
import com.syvonix.finochat.util.getFileExtension
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.util.completableOnCommonError
import com.syvonix.finochat.util.throttleMenuItemClicks
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.modules.custom.LoadingDialogKt
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.repository.matisse.ImageLoadEngine
import com.syvonix.finochat.repository.matisse.ImageSizeFilter
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.mediaSize
import com.syvonix.finochat.modules.base.MultiTypeAdapter.SimpleViewHolder
import com.syvonix.finochat.repository.upload.FileUploadService
import com.syvonix.finochat.repository.upload.UploadItem
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.INetworkManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.widget.SheetCallbacks
import com.syvonix.finowork.model.NoticeRefreshEvent
import com.syvonix.finowork.model.NoticeUser
import com.google.gson.JsonElement
import com.jakewharton.rxbinding2.widget.textChangeEvents
import com.kennyc.bottomsheet.BottomSheet
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.util.JsonUtils
import android.util.Log

import com.syvonix.finowork.R
import java.util.ArrayList

/**
 * ARouter registers the activity under this path, so other modules can open it by path instead of
 * by class.
 */
@Route(path = "/finowork/noticeCreateActivity")
class NoticeCreateActivity : BaseActivity(), INetworkManager.NetworkEventListener {
    /**
     * ViewModelProviders scopes the view model to this activity, so the draft and its LiveData
     * survive configuration changes.
     */
    private val viewModel: NoticeCreateViewModel by lazy {
        ViewModelProviders.of(this).get(NoticeCreateViewModel::class.java)
    }

    companion object {
        private const val TAG = "NoticeCreateActivity"
        /**
         * The three request codes are distinct so onActivityResult can tell which screen is
         * returning; 256 comes from the receiver selector, 512 from Matisse and 768 from the
         * system file picker.
         */
        private const val REQUEST_NOTICE_RECEIVERS = 256
        private const val REQUEST_ATTACHMENT = 512
        private const val REQUEST_FILE_PICKER = 768
    }

    private fun openFilePicker() {
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            intent.type = "*/*"
            startActivityForResult(intent, REQUEST_FILE_PICKER)
        })
    }

    private fun openImagePicker() {
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
            // Images and videos are merged into one MIME set so both show in the same grid.
            val mimeTypeSets = MimeType.ofImage() + MimeType.ofVideo()
            // maxSelectable(1) matches onActivityResult, which uploads only the first result. The
            // filter's last argument works out to 3 * 1024 * 1024 = 3,145,728.
            Matisse.from(this)
                    .choose(mimeTypeSets)
                    .theme(R.style.Matisse_Dracula)
                    .countable(true)
                    .maxSelectable(1)
                    .addFilter(ImageSizeFilter(320, 320, 3 * 1024 * 1024))
                    .gridExpectedSize(dip(120))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.7f)
                    .imageEngine(ImageLoadEngine())
                    .forResult(REQUEST_ATTACHMENT)
        })
    }

    /**
     * The view model's sendNotice Completable is wrapped twice. completableOnCommonError toasts
     * the error, and completableWithLoading shows or hides the loading dialog through
     * toggleVisibility. The subscription goes into onDestroyDisposer, so it is disposed with the
     * activity.
     */
    private fun sendNotice() {
        val loading = LoadingDialogKt.loadingDialog(this, "")
        // The text is trimmed before sending, the same check onPrepareOptionsMenu uses to enable
        // the send item.
        onDestroyDisposer.add(RxExtensionsKt.completableWithLoading(viewModel.sendNotice(findViewById<EditText>(R.id.et_notice).text.toString().trim())
                .completableOnCommonError {
                    toast(it.error)
                }) { LoadingDialogKt.toggleVisibility(loading, it) }
                .subscribe({
                    toast(getString(R.string.send_ok))
                    // Posting NoticeRefreshEvent on RxBus tells any subscriber that a new notice
                    // exists before this screen closes.
                    RxBus.instance.post(NoticeRefreshEvent())
                    FinoChatClient.getInstance().notificationManager.notifyEvent("notice", null)
                    finish()
                }, {
                    // By this point the error handler above has already toasted, so the failure is
                    // only logged here.
                    Log.e(TAG, "sendNotice", it)
                }))
    }

    /**
     * Only RESULT_OK is handled. A cancelled picker or selector leaves the draft as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_FILE_PICKER -> {
                        // Items are read from the result intent first. The extras bundle is the
                        // fallback when the intent yields none.
                        val sharedItems = ArrayList<UploadItem>(UploadItem.fromIntent(data))

                        val roomFileItems = (if (sharedItems.isEmpty()) {
                            UploadItem.fromBundle(data?.extras)
                        } else {
                            sharedItems
                        }).apply {
                            forEach {
                                // Every item gets the same type string before the upload.
                                it.type = "fan.server"
                            }
                        }

                        // Only the first item is uploaded, since the picker was opened for a
                        // single selection.
                        viewModel.upload(roomFileItems[0])
                    }

                    REQUEST_ATTACHMENT -> {
                        // Matisse returns the chosen Uris, and each one is wrapped in an
                        // UploadItem.
                        val selectedFileItems = Matisse.obtainResult(data)
                        val sharedItems = ArrayList<UploadItem>()

                        for (uri in selectedFileItems) {
                            sharedItems.add(UploadItem(uri))
                        }

                        val roomFileItems = (if (sharedItems.isEmpty()) {
                            UploadItem.fromBundle(data?.extras)
                        } else {
                            sharedItems
                        }).apply {
                            forEach {
                                it.type = "fan.server"
                            }
                        }

                        viewModel.upload(roomFileItems[0])
                    }

                    // A null data intent leaves the receivers unchanged. Missing extras become
                    // empty lists, and toAll defaults to false.
                    REQUEST_NOTICE_RECEIVERS -> {
                        data?.let {
                            viewModel.receivers = it.getParcelableArrayListExtra("EXTRA_RECEIVERS") ?: arrayListOf()
                            viewModel.organizations = it.getParcelableArrayListExtra("EXTRA_ORGANIZATIONS") ?: arrayListOf()
                            viewModel.toAll = it.getBooleanExtra("EXTRA_TO_ALL", false)
                            // Setting receiversChanged to Unit fires both receiver observers
                            // registered in onCreate, which refreshes the avatar list and the
                            // count text.
                            viewModel.receiversChanged.value = Unit
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaving needs confirmation. Confirming calls cancelUpload before finish, and Cancel only
     * closes the dialog.
     */
    override fun onBackPressed() {
        alert {
            title = getString(R.string.exit_edit_confirm)
            negativeButton(getString(R.string.cancel)) {}
            positiveButton(R.string.confirm) {
                viewModel.cancelUpload()
                finish()
            }
        }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notice_create)
        initToolBar(findViewById(R.id.tb_notice_create))

        // When fanType is "share", toAll is forced on. The header shows everyone only if receivers
        // and organizations are both empty. The value is set before the observers below are
        // registered.
        intent.getStringExtra("fanType")?.also {
            viewModel.fanType = it
        }
        if (viewModel.fanType == "share") {
            viewModel.toAll = true
            viewModel.receiversChanged.value = Unit
        }
        // The takeUnless check means an empty "content" extra does not overwrite the edit text.
        intent.getStringExtra("content")?.takeUnless(String?::isNullOrEmpty)?.let {
            findViewById<EditText>(R.id.et_notice).setText(it)
        }

        // A forwarded message arrives as JSON. Only a MediaMessage becomes an attachment: its size
        // (0 when mediaSize is null), its downloadable URL as path and an UploadFile built from
        // its url and mimeType.
        intent.getStringExtra("message")?.takeUnless(String?::isNullOrEmpty)?.let {
            val jsonElement = ChatHelper.getGson().fromJson(it, JsonElement::class.java)
            val message = JsonUtils.toMessage(jsonElement)

            if (message is MediaMessage) {
                viewModel.fileSize = message.mediaSize() ?: 0L
                viewModel.path = ServiceLocator.getInstance().sessionManager.currentSession?.contentManager?.getDownloadableUrl(message.url, false)
                // The status argument 5 is the value the attachment observer checks to choose the
                // fixed label for images.
                viewModel.uploadFile.value = UploadFile("", message.body, message.url, message.mimeType, 5, 0, message.url)
            }
        }

        // BIND_AUTO_CREATE starts the service if needed. onDestroy unbinds the same
        // serviceConnection.
        bindService(
                Intent(this, FileUploadService::class.java),
                viewModel.serviceConnection,
                Context.BIND_AUTO_CREATE
        )

        // Each text change calls invalidateOptionsMenu, so onPrepareOptionsMenu recomputes whether
        // send is enabled.
        onDestroyDisposer.add(findViewById<EditText>(R.id.et_notice).textChangeEvents()
                .subscribe {
                    invalidateOptionsMenu()
                })

        // The current receivers and organizations are passed to the selector, and the selection
        // comes back under the same extra keys with REQUEST_NOTICE_RECEIVERS.
        findViewById<RelativeLayout>(R.id.rl_notice_receiver).setOnClickListener {
            startActivityForResult<NoticeSelectorActivity>(REQUEST_NOTICE_RECEIVERS,
                    "EXTRA_RECEIVERS" to viewModel.receivers,
                    "EXTRA_ORGANIZATIONS" to viewModel.organizations)
        }

        // A null uploadFile resets the attachment area to its empty state: upload button shown,
        // close button hidden, icon, background and text cleared. That branch returns early,
        // skipping the visibility swap at the end.
        viewModel.uploadFile.observeOpt {
            invalidateOptionsMenu()
            if (it == null) {
                findViewById<ImageView>(R.id.iv_upload).setVisible(true)
                findViewById<ImageView>(R.id.iv_close).setVisible(false)
                findViewById<ImageView>(R.id.iv_icon).setImageBitmap(null)
                findViewById<RelativeLayout>(R.id.rl_attachment).background = null
                findViewById<TextView>(R.id.tv_desc).text = ""
                return@observeOpt
            } else {
                // Images load from viewModel.path through Glide. Any other type gets an icon from
                // its file extension, with an empty extension when the name has none.
                if (it.mimeType.contains("image/")) {
                    Glide.with(this).load(viewModel.path).into(findViewById<ImageView>(R.id.iv_icon))
                } else {
                    findViewById<ImageView>(R.id.iv_icon).setImageResource(FileIconMapper.getIconResource(it.name.getFileExtension().orEmpty()))
                }

                // An image with status 5 shows a fixed label. Anything else shows the file name.
                findViewById<TextView>(R.id.tv_desc).text = if (it.mimeType.contains("image/") && it.status == 5) {
                    "已上传"
                } else {
                    it.name
                }
            }

            // With an attachment present, the upload button is hidden and the close button is
            // shown in its place.
            findViewById<ImageView>(R.id.iv_upload).setVisible(false)
            findViewById<ImageView>(R.id.iv_close).setVisible(true)
            findViewById<RelativeLayout>(R.id.rl_attachment).setBackgroundResource(R.drawable.bg_attachment)
        }

        // Progress text overwrites tv_desc with the value followed by a percent sign. It stays
        // until the uploadFile observer writes tv_desc again.
        viewModel.uploadProgress.observe {
            findViewById<TextView>(R.id.tv_desc).text = "正在上传..." + it + "%"
        }

        // The sheet appears only while the network manager reports a connection; otherwise a toast
        // is shown. Item ids 0 and 1 map to the two pickers. Id 2 falls into the empty else
        // branch, so it only dismisses the sheet.
        findViewById<ImageView>(R.id.iv_upload).setOnClickListener {
            if (FinoChatClient.getInstance().networkManager().isNetworkConnected) {
                val builder = BottomSheet.Builder(this)
                builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 0, getString(R.string.album), null))
                builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 1, getString(R.string.fc_upload_files_from_native), null))
                builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 2, getString(R.string.cancel), null))
                builder.setListener(SheetCallbacks(null,
                                { _, menuItem: android.view.MenuItem, _ ->
                                    when (menuItem.itemId) {
                                        0 -> openImagePicker()
                                        1 -> openFilePicker()

                                        else -> {
                                        }
                                    }
                                }
                        ))
                        .show()
            } else {
                toast("请先链接网络")
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            viewModel.cancelUpload()
        }

        // The avatars scroll horizontally, and each row loads a user's avatar by fcid through the
        // default avatar loader.
        findViewById<RecyclerView>(R.id.rv_avatar).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(createListDivider(context))

            val adapter = MultiTypeAdapter<NoticeUser>()
            adapter.registerType(R.layout.item_notice_avatar, fun RecyclerView.ViewHolder.(data: NoticeUser, position: Int) {
                itemView.findViewById<ImageView>(R.id.iv_notice_avatar).apply {
                    ImageLoaders.userAvatarLoader().loadDefault(context, data.fcid, this)
                }
            }, null, null, { true })

            viewModel.receiversChanged.observe {
                // At most three avatars are shown. With 5 receivers, three avatars appear while
                // tv_num shows the full count of 5.
                adapter.setItems(viewModel.receivers.take(3))
            }

            this.adapter = adapter
        }

        // Priority is receivers, then organizations, then toAll, then nothing. With toAll true and
        // 2 receivers, the receivers branch wins. The organizations and empty branches return
        // early so tv_organizations stays visible. The other two fall through to the line that
        // hides it.
        viewModel.receiversChanged.observe {
            when {
                viewModel.receivers.isNotEmpty() -> {
                    findViewById<TextView>(R.id.tv_num).text = viewModel.receivers.size.toString() + "人"
                    findViewById<RecyclerView>(R.id.rv_avatar).setVisible(true)
                }
                viewModel.organizations.isNotEmpty() -> {
                    findViewById<TextView>(R.id.tv_num).text =
                            viewModel.organizations.size.toString() + "组"
                    findViewById<RecyclerView>(R.id.rv_avatar).setVisible(false)
                    findViewById<TextView>(R.id.tv_organizations).setVisible(true)
                    findViewById<TextView>(R.id.tv_organizations).text =
                            viewModel.organizations.joinToString(",") {
                                it.name
                            }
                    return@observe
                }
                viewModel.toAll -> {
                    findViewById<TextView>(R.id.tv_num).text = "所有人"
                    findViewById<RecyclerView>(R.id.rv_avatar).setVisible(false)
                }
                else -> {
                    findViewById<TextView>(R.id.tv_num).text = ""
                    findViewById<RecyclerView>(R.id.rv_avatar).setVisible(false)
                    findViewById<TextView>(R.id.tv_organizations).setVisible(true)
                    return@observe
                }
            }

            findViewById<TextView>(R.id.tv_organizations).setVisible(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.finowork_menu_send, menu)
        val item = menu.findItem(R.id.send)

        // Clicks are throttled before they reach the handler, and the subscription is disposed
        // with the activity.
        onDestroyDisposer.add(item.throttleMenuItemClicks()
                .subscribe {
                    // With no receivers, no organizations and no toAll, the user is asked first.
                    // Confirming adds the current user as the only receiver and then sends.
                    if (viewModel.receivers.isEmpty() && viewModel.organizations.isEmpty() && !viewModel.toAll) {
                        alert {
                            title = getString(R.string.no_receiver_hint)
                            negativeButton(getString(R.string.cancel)) {}
                            positiveButton(R.string.confirm) {
                                // Without any receiver the notice goes to the current user
                                viewModel.receivers =
                                        viewModel.receivers.apply {
                                            // add changes the existing receivers list in place,
                                            // and that same list is assigned back to
                                            // viewModel.receivers.
                                            add(
                                                    NoticeUser(
                                                            ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,
                                                            ServiceLocator.getInstance().sessionManager.currentSession!!.myUser.displayname,
                                                            ImageLoaders.userAvatarLoader().avatarUrl(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
                                                    )
                                            )
                                        }
                                sendNotice()
                            }
                        }.show()
                    } else {
                        sendNotice()
                    }
                })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()

        // This pairs with the bindService call in onCreate.
        unbindService(viewModel.serviceConnection)
    }

    /**
     * Losing the connection toasts a message and calls cancelUpload. Regaining it only logs.
     */
    override fun onNetworkConnectionUpdate(isConnected: Boolean) {
        Log.i(TAG, isConnected.toString())
        if (!isConnected) {
            toast("上传失败，请重新上传")
            viewModel.cancelUpload()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.send)?.apply {
            // Send is enabled only when the trimmed text is non-empty and the attachment's status
            // is not 1. Having no attachment counts as not 1.
            isEnabled = findViewById<EditText>(R.id.et_notice).text.toString().trim().isNotEmpty() &&
                    (viewModel.uploadFile.value?.status != 1)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        // Network events are listened to from onResume, and onStop removes the listener.
        FinoChatClient.getInstance().networkManager().addNetworkEventListener(this)
    }

    override fun onStop() {
        super.onStop()

        FinoChatClient.getInstance().networkManager().removeNetworkEventListener(this)
    }
}
