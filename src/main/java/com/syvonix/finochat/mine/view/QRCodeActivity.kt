package com.syvonix.finochat.mine.view

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.qrcode.QrCodeModel
import com.syvonix.finochat.model.qrcode.UserAddingPayload
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.toJson
import java.util.EnumMap

/**
 * The signed-in user's own QR code: a version-1 "userAdding" QrCodeModel carrying the user id,
 * which the scanner side (QrCodeHandler) opens as that user's friend page.
 */
@Route(path = "/finomine/qrCodeActivity")
class QRCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finomine_activity_qrcode)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.finomine_my_qrcode))

        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val myUser = session.myUser!!
        ImageLoaders.userAvatarLoader().loadDefault(this, myUser.user_id, findViewById<ImageView>(R.id.avatar))
        findViewById<TextView>(R.id.tvName).text = myUser.displayname ?: getString(R.string.finomine_un_set)

        val domain = session.homeServerConfig?.homeserverUri?.host
        val payload = UserAddingPayload(myUser.user_id, domain, null).toJson()
        val content = QrCodeModel(QrCodeModel.VERSION_SUPPORTED, QrCodeModel.TYPE_USER_ADDING, payload).toJson()
        val width = resources.displayMetrics.widthPixels * 2 / 3
        findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(createQrCode(content, width))
    }

    private fun createQrCode(content: String, width: Int): Bitmap {
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        hints[EncodeHintType.MARGIN] = 1
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, width, hints)
        val pixels = IntArray(width * width)
        for (y in 0 until width) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, width, width, Bitmap.Config.RGB_565)
    }
}
