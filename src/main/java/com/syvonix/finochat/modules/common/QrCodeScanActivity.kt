package com.syvonix.finochat.modules.common

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdk.IChatUIManager

/**
 * Reads a QR code from a picture the user picks. Started for a result, it hands the text back as
 * SCAN_RESULT; otherwise QrCodeHandler opens what the code names.
 */
class QrCodeScanActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val text = data?.data?.takeIf { requestCode == PICK_IMAGE && resultCode == RESULT_OK }?.let { decode(it) }
        if (text == null) {
            setResult(RESULT_CANCELED)
        } else if (callingActivity != null) {
            setResult(RESULT_OK, Intent().putExtra(IChatUIManager.SCAN_RESULT, text))
        } else {
            QrCodeHandler.handleScanResult(this, intent, text, null, null, null)
        }
        finish()
    }

    private fun decode(uri: Uri): String? {
        val bitmap: Bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val PICK_IMAGE = 1
    }
}
