/*
 * Holds the state of a notice being composed: the text's receivers, organizations and toAll flag,
 * plus one file attachment uploaded through FileUploadService. The screen binds that service with
 * serviceConnection, which stores the service and registers itself as its upload listener.
 * Listener callbacks post the matching UploadFile and its progress into LiveData, and sendNotice
 * reads that attachment back when it builds the CreateNoticeReq. cancelUpload and onCleared stop
 * any pending upload, and onCleared also detaches the listener.
 */
package com.syvonix.finowork.notice

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.upload.FileUploadService
import com.syvonix.finochat.repository.upload.UploadItem
import com.syvonix.finochat.repository.upload.UploadListener
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.completableIoMain
import com.syvonix.finowork.api.createNotice
import com.syvonix.finowork.R
import com.syvonix.finowork.api.createNoticeWebservice
import com.syvonix.finowork.model.CreateNoticeReq
import com.syvonix.finowork.model.NoticeContent
import com.syvonix.finowork.model.NoticeFile
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.OrganizationReceiver
import io.reactivex.Completable
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.Event
import android.util.Log

class NoticeCreateViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * Sent as the first field of CreateNoticeReq; it defaults to "notice".
     */
    var fanType = "notice"
    private var uploadService: FileUploadService? = null
    var receivers = ArrayList<NoticeUser>()
    var organizations = ArrayList<NoticeOrganization>()
    var toAll = false
    /** Fired whenever receivers, organizations or toAll were replaced. */
    val receiversChanged = MutableLiveData<Unit>()
    /** Where an image attachment can be loaded from for its preview. */
    var path: String? = null
    val completeEvent = MutableLiveData<Unit>()
    var fileName: String? = null
    /**
     * Measured in upload() and sent in sendNotice's NoticeFile instead of a size taken from the
     * UploadFile.
     */
    var fileSize: Long = 0L
    /**
     * Latest state of the attachment as reported by the service; null when there is no attachment
     * or after cancelUpload.
     */
    val uploadFile = MutableLiveData<UploadFile?>()
    /**
     * Only updated while the attachment's status is 1 (uploading).
     */
    val uploadProgress = MutableLiveData<Int>()

    /**
     * One object serves as both the connection and the UploadListener, so it can register itself
     * as the listener once the service is bound.
     */
    val serviceConnection: ServiceConnection = object : ServiceConnection, UploadListener {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = service as FileUploadService.LocalBinder
            uploadService = binder.service
            uploadService?.let {
                it.setListener(this)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Unregisters before dropping the reference, so the service stops calling back into
            // this view model.
            uploadService?.setListener(null)
            uploadService = null
        }

        override fun onStatusChanged2(fileId: String, status: Int) {
            Log.i("NoticeCreateActivity", "onStatusChanged($fileId, $status)")
            // Looks the file up by id in the service's list; if no file matches, null is posted
            // and the attachment is cleared.
            val file: UploadFile? = uploadService?.uploadFiles?.firstOrNull { it.id == fileId }
            Log.e("NoticeCreateActivity", file?.mimeType ?: "")
            // postValue is used because it may be called from any thread.
            uploadFile.postValue(file)
            if (status == 4) {
                val rspCode = uploadService?.uploadFiles?.firstOrNull { it.id == fileId }?.rspCode
                // 406 means the storage is full
                if (rspCode != null && rspCode == 406) {
                    // The tip is shown only when the status is 4 and the stored response code is
                    // 406.
                    application.toast(R.string.fc_storage_is_full_tip)
                }
            }
        }

        override fun onProgressChanged2(fileId: String, progress: Int) {
            Log.i("NoticeCreateActivity", "onProgressChanged($fileId, $progress)")
            val file = uploadFile.value
            if (file != null && file.status == 1) {
                uploadProgress.postValue(progress)
            }
        }

        override fun onEventAvailable2(event: Event, roomIds: ArrayList<String>) {
        }

    }


    private fun createNotice(req: CreateNoticeReq): Completable = createNoticeWebservice().createNotice(req).completableIoMain()

    fun upload(item: UploadItem) {
        fileName = item.filePath
        path = item.filePath
        // Recorded even when the service is not bound, in which case no upload starts.
        fileSize = item.getFileSize(getApplication())
        uploadService?.let {
            val context = ServiceLocator.getInstance().sessionManager.applicationContext
            it.startSharedUpload(context, arrayListOf(item))
        }
    }

    fun sendNotice(text: String): Completable {
        // status 1: the attachment is still uploading
        if (uploadFile.value?.status == 1) {
            // Fails at once without sending a request, so the user cannot post while the
            // attachment is still uploading.
            return Completable.error(Exception("uploading"))
        }

        val content = NoticeContent("m.text", text, null)
        // The !! throws if no session is active.
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val user = NoticeUser(session.myUserId, session.myUser.displayname, ImageLoaders.userAvatarLoader().avatarUrl(session.myUserId))

        val file = uploadFile.value?.let {
            // For example, "image/png" gives "m.image", while "application/pdf" gives "m.file".
            val type = if (it.mimeType.contains("image")) "m.image" else "m.file"
            Log.e("NoticeCreateActivity", "netdisk ${it.netdiskID}")
            // The id prefers netdiskID and falls back to the upload id.
            NoticeFile(type, it.name, it.mimeType, fileSize, it.netdiskID ?: it.id)
        }
        // This local name shadows the receivers property, so the user list is passed as
        // this.receivers next to these organization receivers.
        val receivers = organizations.map { OrganizationReceiver(it.id, it.name) }
        return createNotice(CreateNoticeReq(fanType, content, file, user, this.receivers, receivers, toAll))
    }

    fun cancelUpload() {

        uploadFile.value?.let { file ->
            uploadService?.let {
                val context = ServiceLocator.getInstance().sessionManager.applicationContext
                it.cancelUpload(context, file)
            }
        }

        // Cleared even when the service is unbound; setting value directly requires the main
        // thread.
        uploadFile.value = null
    }

    override fun onCleared() {
        cancelUpload()
        uploadService?.setListener(null)
        uploadService = null
    }

    companion object
}
