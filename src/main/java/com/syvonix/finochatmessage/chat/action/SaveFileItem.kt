/*
 * Saves the media of an image, video or file chat message into the public Downloads folder.
 * execute first refuses encrypted and secret rooms, then waits for the ResultAction's
 * resultSubject to publish; a false value blocks saving. After that it downloads through the item
 * listener, bound to the activity's lifecycle, and passes the file to saveToDownloads. That method
 * asks for write permission, copies the file under a cleaned name and registers it with the media
 * scanner. saveMedia runs the same room checks for callers that hold only a URL and a permission
 * flag, and it downloads through the session's media cache.
 */
package com.syvonix.finochatmessage.chat.action

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import com.syvonix.finochat.model.space.Operation
import com.syvonix.finochat.repository.matrix.MatrixMediaKt
import com.syvonix.finochat.repository.netdisk.NetdiskRepository
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.FileUtils
import com.syvonix.finochat.util.PermissionUtils
import com.syvonix.finochat.util.SecurityWallHelper
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finochatmessage.R
import com.trello.rxlifecycle2.LifecycleProvider
import java.io.File
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.VideoMessage

@SuppressLint("CheckResult")
class SaveFileItem(
    event: Event, messageItemListener: MessageItemListener, message: Message
) : ResultAction(event, message) {

    /**
     * Only image, video and file messages report support; every other type returns false.
     */
    override fun isSupportedType(type: String): Boolean {
        return when (type) {
            Message.MSGTYPE_IMAGE,
            Message.MSGTYPE_VIDEO,
            Message.MSGTYPE_FILE -> true
            else                 -> false
        }
    }

    private val itemListener = messageItemListener

    override fun getMenuItemId(): Int {
        return R.id.save
    }

    override fun execute() {
        // The `!!` throws if no session is current.
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val room = session.dataHandler.getRoom(event.roomId)
        if (room?.isEncrypted == true) {
            activity.toast(R.string.fc_e2ee_room_forbid_save)
            return
        } else if (room?.state?.is_secret == true) {
            activity.toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此群是保密群，禁止保存"))
            return
        }

        // While no result has been published, the subscription re-enters execute on each later
        // emission, so the room checks run again with the new value.
        if (resultSubject.value == null) {
            // 结果尚未发布时，等发布后重新执行
            resultSubject.subscribe {
                execute()
            }
            return
        }
        if (resultSubject.value == false) {
            activity.toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，禁止保存"))
            return
        } else if (room?.state?.is_secret == true) {
            activity.toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此群是保密群，禁止保存"))
            return
        }

        // The cast expects a MediaMessage; any other Message class throws a ClassCastException
        // here.
        val msgAsMediaMessage = message as MediaMessage
        val mimeType = msgAsMediaMessage.mimeType
        val mediaUrl = msgAsMediaMessage.url
        // Encryption info exists only on these three subclasses, so any other message passes null
        // to the download.
        val file: EncryptedFileInfo? = when (val media = message) {
            is ImageMessage -> media.file
            is VideoMessage -> media.file
            is FileMessage -> media.file
            else -> null
        }
        // With no URL there is nothing to fetch, so it returns quietly before any trace is
        // reported.
        if (mediaUrl == null) {
            return
        }
        // The trace is reported before the download starts, so it is recorded even if the download
        // later fails.
        NetdiskRepository.instance.reportTrace(room?.roomId, Operation.DOWNLOAD, mediaUrl, null)
        // The cast requires the hosting activity to implement LifecycleProvider so the download is
        // tied to its lifecycle.
        RxExtensionsKt.bindLifecycleSafely(itemListener.downloadMedia(mediaUrl,
            mimeType,
            adapter,
            selectedMenuItemId,
            file), activity as LifecycleProvider<*>)
                .subscribe({
                    // The message body becomes the saved file name and is cleaned in
                    // saveToDownloads.
                    saveToDownloads(activity, it, message.body)
                }, {
                    AppLogger.logErrorWithThrowable("SaveOption", "process:", it)
                    // If the error has no localized text, the generic save-failed string is shown
                    // instead.
                    activity.toast(it.localizedMessage ?: activity.getString(R.string.save_failed))
                })
    }

    companion object Saver {
        fun saveToDownloads(activity: Activity, srcFile: File, filename: String) {
            PermissionUtils.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    {
                        val downloadsDir =
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        // Only the last path part is kept, so "a/b/photo.jpg" becomes "photo.jpg".
                        val name = File(filename).name
                        // A name that is empty, or that resolves outside Downloads, is rejected.
                        // For "..", the canonical file is the parent of Downloads, so its parent
                        // is not Downloads and localFile becomes null.
                        val localFile =
                                if (name.isEmpty() ||
                                    File(downloadsDir, name).canonicalFile.parentFile != downloadsDir.canonicalFile) {
                                    null
                                } else {
                                    FileUtils.saveFileInto3(srcFile,
                                        downloadsDir,
                                        name)
                                }
                        // A null result covers both a rejected name and a null return from
                        // saveFileInto3.
                        if (localFile == null) {
                            activity.toast(R.string.save_failed)
                        } else {
                            val path = localFile.absolutePath
                            // The scan runs asynchronously, and its callback only logs the scanned
                            // path and URI.
                            MediaScannerConnection.scanFile(activity,
                                arrayOf(path),
                                null,
                                MediaScannerConnection.OnScanCompletedListener { scannedPath, uri ->
                                    AppLogger.logDebug("ExternalStorage", "Scanned: $scannedPath,Uri:$uri")
                                })
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            intent.data = Uri.parse("file://$path")
                            activity.sendBroadcast(intent)
                            activity.toast("${activity.getString(R.string.saved)}至$path")
                        }
                    })


        }

        /**
         * The caller's canSave flag replaces the resultSubject check that execute uses. The
         * download is not bound to any lifecycle, and failures show only the generic toast without
         * logging.
         */
        fun saveMedia(
            activity: Activity,
            mediaUrl: String,
            mimeType: String,
            filename: String,
            roomId: String?,
            canSave: Boolean
        ) {
            //before save media, check if secret
            val session = ServiceLocator.getInstance().sessionManager.currentSession!!
            val room = session.dataHandler.getRoom(roomId)
            if (room?.isEncrypted == true) {
                activity.toast(R.string.fc_e2ee_room_forbid_save)
                return
            } else if (room?.state?.is_secret == true) {
                activity.toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此群是保密群，禁止保存"))
                return
            }

            if (!canSave) {
                activity.toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，禁止保存"))
                return
            }
            NetdiskRepository.instance.reportTrace(roomId, Operation.DOWNLOAD, mediaUrl, null)
            // The current session is looked up again here, and `!!` throws if there is none.
            val mediasCache =
                ServiceLocator.getInstance().sessionManager.currentSession!!.mediasCache
            // Null is passed where execute passes encryption info.
            MatrixMediaKt.downloadMedia(mediasCache, mediaUrl, mimeType, null)
                .subscribe({
                    saveToDownloads(activity, it, filename)
                }, {
                    activity.toast(R.string.save_failed)
                })
        }
    }
}
