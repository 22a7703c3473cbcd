/*
 * Builds and shows a QR code that invites people to join a chat room, and lets the user share it,
 * save it to the phone or forward the room's name as text. onCreate checks the "roomId" extra and
 * the room lookup, fills the header and calls loadQrCode. That call encodes a JSON join payload
 * with ZXing and draws the room avatar in the centre once the avatar is ready. The result is
 * stored in qrCodeBitmap and shown through Glide. Share and save both render the llQRCode layout
 * to a JPEG rather than using the raw bitmap, and the lazy room and directory fields both depend
 * on roomId and the current session.
 */
package com.syvonix.finochatmessage.detail.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.model.qrcode.QrCodeModel
import com.syvonix.finochat.model.qrcode.RoomAddingPayload
import com.syvonix.finochat.model.share.ShareIntentWrapper
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.base.MultiTypeAdapter
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.room.avatar.RoomAvatarHelper
import com.syvonix.finochat.repository.matrix.RoomChannelType
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt.channelType
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppUtils
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.FileUtils
import com.syvonix.finochat.util.ShareIntentUtils
import com.syvonix.finochat.util.captureViewBitmap
import com.syvonix.finochat.util.requestPermissions
import com.syvonix.finochat.util.setVisible
import com.syvonix.finochat.widget.ShareViewHolder
import com.syvonix.finochatmessage.R
import com.syvonix.utility.views.LoadingDialog
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.kennyc.bottomsheet.BottomSheet
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fc_activity_room_qr_code.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.Signal
import org.gallarel.androidsdk.util.Log
import org.gallarel.androidsdk.util.StorageHelper

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.EnumMap
import java.util.Locale

@SuppressLint("CheckResult")
class RoomQRCodeActivity : BaseActivity() {

    /**
     * Read from the intent on first access, so it may be null; onCreate finishes the activity when
     * it is null or blank, before any other member reads it.
     */
    private val roomIdLazy = lazy { intent.getStringExtra("roomId") }
    private val roomId by roomIdLazy

    /**
     * Looked up in the current session's data handler; it is null when there is no session or the
     * id is unknown, and onCreate finishes in that case, which is what the later room!! uses rely
     * on.
     */
    private val roomLazy = lazy {
        ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)
    }
    private val room by roomLazy

    private val loadingDialogLazy = lazy {
        LoadingDialog(this, getString(R.string.fc_is_loading))
    }
    private val loadingDialog by loadingDialogLazy

    /**
     * Resolves to <storage dir>/RoomQRCode/<myUserId>/<roomId>, so images for different accounts
     * and rooms never collide; first access throws if there is no current session.
     */
    private val qrCodeDirectoryLazy = lazy {
        File(File(File(StorageHelper.createFileDir(this), "RoomQRCode"),
                ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId), roomId)
    }
    private val qrCodeDirectory by qrCodeDirectoryLazy

    /**
     * Turns off both memory and disk caching, so Glide shows the bitmap it is handed instead of a
     * cached earlier one.
     */
    private val glideOptions = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
    /**
     * Set only when loadQrCode emits; while it is null, showShareSheet saves nothing and reports a
     * load failure.
     */
    private var qrCodeBitmap: Bitmap? = null

    private var pasteSheet: BottomSheet? = null
    /**
     * Built on the first share and reused on later shares.
     */
    private var shareSheet: BottomSheet? = null


    // 将logo放在二维码中央
    private fun overlayLogo(qrBitmap: Bitmap?, logoBitmap: Bitmap?): Bitmap? {
        // Both bitmaps must be present; otherwise the QR bitmap is returned untouched, which may
        // itself be null.
        if (qrBitmap != null && logoBitmap != null) {
            val qrBitmapWidth = qrBitmap.width
            val qrBitmapHeight = qrBitmap.height
            val logoBitmapWidth = logoBitmap.width
            val logoBitmapHeight = logoBitmap.height

            // 将logo的大小缩放到二维码大小的五分之一
            val ratio = qrBitmapWidth / 5.0F / logoBitmapWidth
            try {
                // The canvas draws into qrBitmap itself, so the logo changes the very object that
                // is returned; this needs a mutable bitmap, which Bitmap.createBitmap(width,
                // height, config) provides.
                val canvas = Canvas(qrBitmap)
                // Scaling about the centre and drawing the logo at its own centred offset keeps it
                // centred after scaling. For example, with a 300 px QR code and a 50 px logo, the
                // ratio is 1.2 and the offset is 125. The point 125 maps to 150 - 25*1.2 = 120 and
                // 175 maps to 180, giving a 60 px logo in the middle.
                canvas.scale(ratio, ratio, (qrBitmapWidth shr 1).toFloat(), (qrBitmapHeight shr 1).toFloat())
                canvas.drawBitmap(logoBitmap, ((qrBitmapWidth - logoBitmapWidth) shr 1).toFloat(),
                        ((qrBitmapHeight - logoBitmapHeight) shr 1).toFloat(), null)
                canvas.save()
                canvas.restore()
            } catch (e: Exception) {
            }
        }
        return qrBitmap
    }


    // 绘制二维码
    private fun generateQrCode(url: String?, width: Int, onColor: Int, offColor: Int, logoBitmap: Bitmap?): Bitmap? {
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
            put(EncodeHintType.CHARACTER_SET, "utf-8")
            // Level Q can recover roughly a quarter of damaged codewords, which gives room for the
            // logo that covers the centre.
            put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q)
            put(EncodeHintType.MARGIN, 1)    // 空白边距
        }
        try {
            // ZXing fits the modules into a width x width matrix, with MARGIN 1 keeping a
            // one-module quiet zone; encoding errors such as over-long content are caught below
            // and turned into a null result.
            val matrix = MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, width, hints)
            // Row-major pixel buffer: the module at (x, y) goes to index y*width + x, matching the
            // stride passed to setPixels.
            val pixels = IntArray(width * width)
            for (y in 0 until width) {
                for (x in 0 until width) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = onColor
                    } else {
                        pixels[y * width + x] = offColor
                    }
                }
            }

            // RGB_565 has no alpha channel, which is enough for a code drawn in two opaque
            // colours.
            val qrBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565)
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, width)
            return overlayLogo(qrBitmap, logoBitmap)
        } catch (e: Exception) {
            return null
        }
    }


    // 保存二维码
    private fun saveQrCodeToFile(bitmap: Bitmap?) {
        if (bitmap != null) {
            // Uses the same <roomId>.jpg name that showShareSheet checks for right after calling
            // this.
            val file = File(qrCodeDirectory, "$roomId.jpg")

            val llQRCode = findViewById<LinearLayout>(R.id.llQRCode)
            // The saved image is a capture of the whole llQRCode layout, not the bitmap argument;
            // the argument only decides whether anything is saved.
            val result = llQRCode.captureViewBitmap()
            FileUtils.saveBitmap(file, result, Bitmap.CompressFormat.JPEG)
        }
    }


    /**
     * Logs the message, tells the user and dismisses the loading dialog; showShareSheet uses it
     * when no saved image is available.
     */
    private fun onQrLoadFailed(message: String? = null) {
        Log.d("RoomQRCodeActivity", "loadQRCode onLoadFailed : $message")
        toast("二维码加载失败")
        loadingDialog.dismiss()
    }


    /**
     * 加载二维码
     */
    private fun loadQrCode() {

        val calendar = Calendar.getInstance()
        // 二维码有效期至七天后的零点
        calendar.add(Calendar.DATE, 7)
        // Only hour, minute and second are reset, so timeInMillis keeps the current millisecond
        // part. Called at 15:20, the expiry is midnight at the start of the seventh day ahead,
        // about 6 days and 9 hours away.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val simpleDateFormat = SimpleDateFormat("MM月dd日", Locale.getDefault())
        val time = simpleDateFormat.format(calendar.time)
        val tvScan2 = findViewById<TextView>(R.id.tvScan2)
        // The label shows the same expiry moment that goes into the payload, formatted as month
        // and day.
        tvScan2.text = getString(R.string.fc_scan_to_join_channel_time, time)

        // The part of the room id before its first colon, or the whole id if there is none. It is
        // null only when room is null, and then the Observable below never emits or completes.
        val roomAlias = room?.roomId?.substringBefore(":")

        // The body runs on the io scheduler, but the bitmap is emitted from the avatar callback;
        // observeOn moves the result to the main thread either way.
        val progress = Observable.create<Bitmap> { emitter ->

            if (roomAlias != null) {

                // SHARE rooms get the share flag and "public_chat"; PUBLIC rooms get "public_chat"
                // only; every other type gets "private_chat".
                val roomType = channelType(room!!)
                val roomAdding = RoomAddingPayload(
                        roomId,
                        ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,
                        roomAlias,
                        calendar.timeInMillis,
                        channelType(room!!) == RoomChannelType.SHARE,
                        (if (roomType == RoomChannelType.PUBLIC || roomType == RoomChannelType.SHARE) "public_chat" else "private_chat")
                )
                // The payload is serialized to a JSON string first and then embedded in the
                // QrCodeModel, and the model's JSON is what gets encoded.
                val payload = ChatHelper.toJson(roomAdding)
                val qrCodeModel = QrCodeModel(1, "roomAdding", payload)
                val broadcastJson = ChatHelper.toJson(qrCodeModel)

                val opts = BitmapFactory.Options()
                opts.outWidth = 50
                opts.outHeight = 50
                opts.inPreferredConfig = Bitmap.Config.RGB_565

                // Up to four most active members are passed to the helper that prepares the room
                // avatar file.
                val members = RoomSummaryUtils.getTopActiveMembers(room!!, 4)
                RoomAvatarHelper(this, room!!, members).prepareAvatar(object : RoomAvatarHelper.OnAvatarReadyListener {
                    override fun onAvatarReady(file: File?) {
                        val bitmap: Bitmap?
                        if (file == null) {
                            // With no avatar file, a plain 300 px code is generated, and the
                            // stream errors only if even that fails.
                            bitmap = generateQrCode(broadcastJson, 300, Color.BLACK, Color.WHITE, null)
                            if (bitmap == null) {
                                emitter.onError(Throwable("Both Room avatar and QrCode are null."))
                                return
                            }
                        } else {
                            // decodeFile returns null for an unreadable file, and overlayLogo then
                            // leaves the code without a logo.
                            val logoBitmap = BitmapFactory.decodeFile(file.absolutePath, opts)
                            bitmap = generateQrCode(broadcastJson, 300, Color.BLACK, Color.WHITE, logoBitmap)
                            if (bitmap == null) {
                                emitter.onError(Throwable("QrCode is null."))
                                return
                            }
                        }

                        emitter.onNext(bitmap)
                        emitter.onComplete()
                    }
                })
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // bindToLifecycle disposes the subscription with the activity; errors are only logged, so
        // the image view stays empty.
        progress.bindToLifecycle(this).subscribe({ bitmap ->
            qrCodeBitmap = bitmap
            Glide.with(this).applyDefaultRequestOptions(glideOptions).asBitmap().load(bitmap)
                    .into(findViewById<ImageView>(R.id.ivQRCode))
        }, {
            Log.e("RoomQRCodeActivity", "loadQRCode", it)
        })
    }

    // 请求读写内存的权限，请求到再保存二维码
    private fun requestStoragePermissionAndSave() {
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), {
            try {

                val ll = findViewById<LinearLayout>(R.id.llQRCode)
                // With the drawing cache enabled, drawingCache returns a rendering of the layout;
                // it is turned off again at the end of the happy path.
                ll.isDrawingCacheEnabled = true
                val bitmap = ll.drawingCache
                // Saves to the shared public Downloads folder, not to the app's qrCodeDirectory.
                val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                if (!file.exists()) file.mkdir()
                // The millisecond timestamp gives each save a new file name, so earlier saves are
                // kept.
                val mediaFile = File(file, "${System.currentTimeMillis()}.jpg")
                if (mediaFile.exists()) mediaFile.delete()
                try {
                    mediaFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                var fileOutputStream: FileOutputStream? = null

                try {
                    fileOutputStream = FileOutputStream(mediaFile)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

                //将bitmap压缩成JPG
                if (bitmap == null) return@requestPermissions
                // If the output stream could not be opened, the file created above is left empty
                // and nothing is written.
                val stream = fileOutputStream ?: return@requestPermissions
                // JPEG at quality 90; the stream is flushed and closed next so the bytes reach
                // disk before the scan broadcast.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                try {
                    stream.flush()
                    stream.close()
                    bitmap.recycle()

                    // 抛出提示
                    runOnUiThread {
                        val contentFile = File(mediaFile.absolutePath)
                        Toast.makeText(this, "图片保存在：${contentFile.absolutePath}",
                                Toast.LENGTH_LONG).show()
                    }
                } catch (e: IOException) {
                    Log.e("RoomQRCodeActivity", "saveQrCode()", e)
                }

                // Asks the media scanner to index the new file so gallery apps can see it.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(mediaFile)
                sendBroadcast(intent)

                findViewById<LinearLayout>(R.id.llQRCode).isDrawingCacheEnabled = false
            } catch (e: Exception) {
                Log.e("RoomQRCodeActivity", "saveQrCode() -> failed : $e")
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
            }
        })
    }


    // 显示分享列表
    private fun showShareSheet() {
        // Writes the layout snapshot first, because the existence check and the share intents
        // below read that file.
        saveQrCodeToFile(qrCodeBitmap)

        val file = File(qrCodeDirectory, "$roomId.jpg")
        if (qrCodeBitmap == null || !file.exists()) return onQrLoadFailed()

        val context = this
        val contentView = LayoutInflater.from(context).inflate(R.layout.fc_bottom_sheet_share, null)
        val rvShare = contentView.findViewById<RecyclerView>(R.id.rvShare)
        val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        rvShare.layoutManager = LinearLayoutManager(rvShare.context, LinearLayoutManager.HORIZONTAL, false)

        val adapter = MultiTypeAdapter<ShareIntentWrapper>()
        // Tapping a share item launches that wrapper's intent and closes the sheet.
        adapter.registerType(R.layout.fc_item_share, ::ShareViewHolder, { holder, data, _ ->
            holder.bindData(data)
        }, null, { _, data, _ ->
            rvShare.context.startActivity(data.intent)
            shareSheet?.dismiss()
        }, { true })
        rvShare.adapter = adapter
        file.absolutePath.let {
            // The share targets are built for the absolute path of the saved JPEG.
            adapter.setItems(ShareIntentUtils.getShareIntents(this, it))
        }

        // The sheet and its view are created only on the first call; later calls just show the
        // existing sheet.
        if (shareSheet == null) {
            shareSheet = BottomSheet.Builder(context)
                    .setCancelable(true)
                    .setView(contentView)
                    .setListener(null)
                    .build()
        }
        tvCancel.setOnClickListener {
            shareSheet?.dismiss()
        }
        shareSheet?.show()
    }


    // 显示粘贴提示
    @SuppressLint("CheckResult")
    private fun showPasteDialog() {
        // A confirm dialog; choosing paste forwards the room name instead of the QR image.
        alert(R.string.fc_paste_to_friend_tip, R.string.fc_channel_url_copied) {
            negativeButton(R.string.cancel) { pasteSheet?.dismiss() }
            positiveButton(com.syvonix.finochat.sdkcommon.R.string.fc_go_to_paste) {
                // tvName holds the room's display name, set in onCreate.
                val finoChatUrl = tvName.text

                val json = JsonObject().apply {
                    addProperty("inviter", ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
                    addProperty("roomId", roomId)
                }
                // The signal spans the whole text, from 0 to its length, and carries the inviter's
                // user id and the room id as JSON.
                val signal = Signal("#", json, 0, finoChatUrl.length)
                // The forward manager is fetched through ARouter by its interface, and the text
                // and signal are handed to it as a ForwardText.
                ARouter.getInstance().navigation(IForwardManager::class.java).forward(this@RoomQRCodeActivity, ForwardText(
                        finoChatUrl.toString(), listOf(signal)))
                pasteSheet?.dismiss()
            }
            show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_room_qr_code)
        initToolBar(toolbar)
        // roomId is checked first because the room lookup needs it; each failure returns right
        // after finish so no view setup runs.
        if (roomId.isNullOrBlank()) {
            toast("无效频道")
            finish()
            return
        } else if (room == null) {
            toast("无效频道")
            finish()
            return
        }

        tvName.text = RoomHelper.getRoomDisplayName(this, ServiceLocator.getInstance().sessionManager.currentSession, room)

        // Uses the same room avatar loader that prepares the header avatar, separate from the
        // avatar built into the QR code.
        ImageLoaders.getRoomAvatarLoader().loadRoom(this@RoomQRCodeActivity, ServiceLocator.getInstance().sessionManager.currentSession!!, room!!, ivAvatar)

        tvScan.text = getString(R.string.fc_scan_to_join_channel, AppUtils.getAppName(this))

        loadQrCode()

        rlCopyUrl.setOnClickListener {
            showPasteDialog()
        }
        // Both share and save are hidden when the license feature reports isSwan.
        tvShare.setVisible(!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan())
        tvShare.setOnClickListener {
            showShareSheet()
        }
        tvSaveToPhone.setVisible(!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan())
        tvSaveToPhone.setOnClickListener {
            requestStoragePermissionAndSave()
        }
    }

    companion object
}
