package com.syvonix.finochatmessage.detail.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceLocator
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback

/**
 * Changes a room's avatar (EXTRA_ROOM_ID), started for result from RoomDetailActivity: picks an
 * image, uploads it to the media repository and sets it as the room avatar; RESULT_OK once the
 * room has the new avatar, RESULT_CANCELED when nothing was picked or the change failed.
 */
class RoomAvatarActivity : BaseActivity() {

    companion object {
        private const val REQUEST_ALBUM = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/*")
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_ALBUM)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && uri != null) {
            uploadAvatar(uri)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun uploadAvatar(uri: Uri) {
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val room = session.dataHandler.getRoom(intent.getStringExtra("EXTRA_ROOM_ID"))
        val stream = contentResolver.openInputStream(uri)!!
        val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
        session.mediasCache.uploadContent(stream, uri.lastPathSegment ?: "", mimeType, uri.toString(),
                ApiClient.apiPrefix, "m.image", room.roomId, "", false, "", HashMap(),
                object : MXMediaUploadListener() {
                    override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                        stream.close()
                        room.updateAvatarUrl(contentUri, object : SimpleApiCallback<Void>() {
                            override fun onSuccess(info: Void?) {
                                runOnUiThread {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }

                            override fun onMatrixError(e: org.gallarel.androidsdk.rest.model.MatrixError?) {
                                fail(e?.error)
                            }

                            override fun onNetworkError(e: Exception?) {
                                fail(e?.localizedMessage)
                            }

                            override fun onUnexpectedError(e: Exception?) {
                                fail(e?.localizedMessage)
                            }
                        })
                    }

                    override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
                        stream.close()
                        fail(serverErrorMessage)
                    }
                })
    }

    private fun fail(message: String?) {
        runOnUiThread {
            Toast.makeText(this, message ?: "修改头像失败", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
