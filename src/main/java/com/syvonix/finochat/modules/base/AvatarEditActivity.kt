package com.syvonix.finochat.modules.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.services.ServiceLocator
import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback

/**
 * Base for screens that show and change the user's own avatar: startAlbum picks an image, which
 * is uploaded to the media repository and set as the avatar; previewAvatar shows the current
 * avatar full screen. Subclasses draw their content in refreshData and the avatar in
 * refreshAvatar, which run on resume and after a change.
 */
open class AvatarEditActivity : BaseActivity() {

    companion object {
        private const val REQUEST_ALBUM = 0x2A1
    }

    fun startAlbum() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_ALBUM)
    }

    fun previewAvatar(view: ImageView) {
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(this)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setImageDrawable(view.drawable)
        image.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(image)
        dialog.show()
    }

    open fun refreshData() {}

    open fun refreshAvatar() {}

    override fun onResume() {
        super.onResume()
        refreshData()
        refreshAvatar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uploadAvatar(it) }
        }
    }

    private fun uploadAvatar(uri: Uri) {
        val session = ServiceLocator.getInstance().sessionManager.currentSession ?: return
        val stream = contentResolver.openInputStream(uri) ?: return
        val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
        session.mediasCache.uploadContent(stream, uri.lastPathSegment ?: "", mimeType, uri.toString(),
            ApiClient.apiPrefix, "m.image", null, "", false, "", HashMap(),
            object : MXMediaUploadListener() {
                override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                    stream.close()
                    session.myUser.updateAvatarUrl(contentUri, object : SimpleApiCallback<Void>() {
                        override fun onSuccess(info: Void?) {
                            runOnUiThread { refreshAvatar() }
                        }
                    })
                }

                override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) {
                    stream.close()
                    runOnUiThread {
                        Toast.makeText(this@AvatarEditActivity, serverErrorMessage ?: "", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }
}
