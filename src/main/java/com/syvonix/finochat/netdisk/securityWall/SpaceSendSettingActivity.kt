/*
 * Prepares one file shared from outside the app for sending with security wall options. The launch
 * intent must carry exactly one upload item, which becomes a new space file whose message type and
 * JSON body follow its MIME type. That file is shown as a static preview and handed to the
 * security wall fragment, where traceability can also be toggled here. The send button checks the
 * wall password and opens a chat selector for a single target, passing the item list, the file,
 * the traceable flag and the wall. It then closes this screen. Leaving with changed wall settings
 * asks for confirmation.
 */
package com.syvonix.finochat.netdisk.securityWall

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.model.share.SharedFile
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.room.router.ChatSelectorBuilder
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.upload.UploadItem
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.SecurityWallHelper
import com.google.gson.GsonBuilder
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fc_activity_space_send.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.FileInfo
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageInfo
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.VideoInfo
import org.gallarel.androidsdk.rest.model.message.VideoMessage

/**
 * Registers the activity under this route path so it can be opened through ARouter navigation.
 */
@Route(path = "/finonetdisk/spaceSendSettingActivity")
class SpaceSendSettingActivity : BaseSpaceForwardActivity() {

    companion object {
    }

    override fun onBackPressed() {
        mFragment?.let {
            // Any difference between the fragment's built wall and the file's stored wall,
            // compared by equality, needs confirmation before the default back behaviour runs.
            if (it.buildSecurityWall() != file.securityWall) {
                alert(Appcompat, "是否放弃已设置内容") {
                    positiveButton(R.string.confirm) { super.onBackPressed() }
                    negativeButton(R.string.cancel) { }
                }.show()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_space_send)

        toolbar.run {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        val clipData = intent.getParcelableArrayListExtra<UploadItem>("sharedDataItems")
        // finish() does not stop this method, so each rejection returns to skip the setup below.
        if (null == clipData || clipData.isEmpty()) {
            toast("无效文件")
            finish()
            return
        }
        // Only one item is supported: with two or more, the user is told and the screen closes.
        if (clipData.size > 1) {
            toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密墙不支持分享多个文件"))
            finish()
            return
        }
        val item = clipData[0]
        // Order matters: buildSpaceFile assigns file, bindSpaceFile then shows it, and both run
        // before the fragment is initialised.
        buildSpaceFile(item)
        bindSpaceFile()
        initSecurityWallFragment()
        mFragment?.apply {
            setTraceableToggleable(true)
            // Refresh the security wall settings once the fragment's view exists
            lifecycle().observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this)
                .subscribe({
                    // Only CREATE_VIEW triggers the update, and the subscription is bound to the
                    // fragment's own lifecycle, not the activity's.
                    if (it == FragmentEvent.CREATE_VIEW) {
                        updateSecureWall(true)
                    }
                }, {
                    // A lifecycle stream error is only logged at verbose level and is not shown to
                    // the user.
                    AppLogger.logger.logVerbose("SpaceSendSetting", "mFragment lifecycle subscribe : ${it.localizedMessage}")
                })
        }

        setupSendButton(clipData)
    }

    private fun buildSpaceFile(uploadItem: UploadItem) {
        val fileName = uploadItem.getFileName(this)
        val fileSize = uploadItem.getFileSize(this)
        val mimeType = uploadItem.getMimeType(this)
        // The MIME type picks the message type and body. Null, empty or unmatched types such as
        // application/pdf give m.file with FileInfo. image/png gives m.image with ImageInfo, and
        // video/mp4 gives m.video with VideoInfo. Each body holds the file name and size and is
        // serialised with Gson.
        val (msgType, json) = if (mimeType.isNullOrEmpty()) {
            "m.file" to FileMessage().run {
                body = fileName
                info = FileInfo()
                info.size = fileSize
                GsonBuilder().create().toJson(this)
            }
        } else if (mimeType.startsWith("image/")) {
            "m.image" to ImageMessage().run {
                body = fileName
                info = ImageInfo()
                info.size = fileSize
                GsonBuilder().create().toJson(this)
            }
        } else if (mimeType.startsWith("video/")) {
            "m.video" to VideoMessage().run {
                body = fileName
                info = VideoInfo()
                info.size = fileSize
                GsonBuilder().create().toJson(this)
            }
        } else {
            "m.file" to FileMessage().run {
                body = fileName
                info = FileInfo()
                info.size = fileSize
                GsonBuilder().create().toJson(this)
            }
        }

        // The new file takes the current user's id in three places, plus the current time; the
        // eighth argument uses !!, so this throws if there is no current session.
        file = SpaceFile(
            0L,
            null,
            "",
            ServiceLocator.getInstance().sessionManager.currentSession?.myUserId,
            msgType,
            json,
            ServiceLocator.getInstance().sessionManager.currentSession?.myUserId,
            ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,
            false,
            false,
            System.currentTimeMillis(),
            null,
            null
        )
    }

    private fun bindSpaceFile() {
        spaceFileItem.spaceFile = file
        // The time and sender labels are hidden and the click listener removed, so the item is
        // only a preview here.
        spaceFileItem.findViewById<TextView>(R.id.time).visibility = View.GONE
        spaceFileItem.findViewById<TextView>(R.id.from).visibility = View.GONE
        spaceFileItem.setOnClickListener(null)
    }

    private fun setupSendButton(sharedItems: ArrayList<UploadItem>) {
        send.run {
            text = getString(R.string.fino_next_step)
            setOnClickListener {
                // The wall is built once, and the same object is both validated and passed to the
                // selector.
                val securityWall = mFragment?.buildSecurityWall()
                securityWall?.let {
                    // An absent or empty password passes; a non-empty one must be exactly 6
                    // characters, so "12345" is rejected and the click stops here.
                    if (!it.password.isNullOrEmpty() && it.password?.length != 6) {
                        toast(R.string.fino_net_disk_security_wall_6_password)
                        return@setOnClickListener
                    }
                }
                // The traceable flag falls back to false when there is no fragment, and the
                // selector allows only one chat to be picked.
                ChatSelectorBuilder(this@SpaceSendSettingActivity)
                    .setUserId(ServiceLocator.getInstance().sessionManager.currentSession?.myUserId)
                    .setTitle("发送设置")
                    .setMaxSelectableCount(1)
                    .setParams1(
                        SharedFile(
                            sharedItems,
                            file,
                            mFragment?.isTraceable() ?: false,
                            securityWall
                        )
                    )
                    .build()
                    .navigate()
                // This screen closes right after navigation starts, so it does not stay on the
                // back stack behind the selector.
                finish()
            }
        }
    }

}
