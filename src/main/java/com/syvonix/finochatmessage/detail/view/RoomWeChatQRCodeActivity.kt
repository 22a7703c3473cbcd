/*
 * Shows a room's WeChat QR code and lets the user share it or save it to the phone. On start it
 * resolves the room from the "roomId" extra and the current session, fills in the name and avatar,
 * then asks the account API for a senseId and loads the QR image for it from the WeChat service
 * URL. The loaded bitmap is kept in qrCodeBitmap, and the share and save actions only go ahead
 * once it is set. The save action and the moments share render a poster layout to a bitmap, while
 * the friends share sends a mini-program card with a smaller cover rendered from a second layout.
 */
package com.syvonix.finochatmessage.detail.view

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.api.AccountApiFactory
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomHelper
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt.roomTopicProperty
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.share.api.ShareApi
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.FileUtils
import com.syvonix.finochat.util.captureViewBitmap
import com.syvonix.finochat.util.requestPermissions
import com.syvonix.finochat.util.getDrawableBitmap
import com.syvonix.finochat.util.singleIoMain
import com.syvonix.finocustomerserviceapi.CustomerService
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.util.Log
import java.io.File
import java.net.URLEncoder

class RoomWeChatQRCodeActivity : BaseActivity() {
    /**
     * Read only on first access, which happens inside onCreate, so the intent is available by
     * then.
     */
    private val roomIdLazy = lazy {
        intent.getStringExtra("roomId")
    }

    /**
     * Stays null when there is no current session or the session does not know roomId; onCreate
     * closes the screen in that case.
     */
    private val roomLazy = lazy {
        ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)
    }

    private val roomId: String? by roomIdLazy

    private val room: Room? by roomLazy

    /**
     * Set only in the Glide success callback, so it stays null until the QR image has arrived and
     * after any load failure.
     */
    private var qrCodeBitmap: Bitmap? = null

    private fun showLoadFailure(message: String?) {
        Log.d("RoomWeChatQRCodeActivity", " onLoadFailed : $message")
        toast("二维码加载失败")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_wechat_qrcode)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), "微信二维码")
        // This first access of room also triggers both lazies; returning here keeps the later
        // non-null assertions on room from running.
        if (room == null) {
            toast("无效频道")
            finish()
            return
        }

        findViewById<TextView>(R.id.tvName).apply {
            text = RoomHelper.getRoomDisplayName(this@RoomWeChatQRCodeActivity, ServiceLocator.getInstance().sessionManager.currentSession, room)
        }
        ImageLoaders.getRoomAvatarLoader().loadRoom(
            this,
            ServiceLocator.getInstance().sessionManager.currentSession!!,
            room!!, findViewById(R.id.ivAvatar)
        )
        // Starts an asynchronous request; the buttons below can be tapped before it completes,
        // which is why each action checks qrCodeBitmap.
        loadQrCode()
        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            showShareOptions()
        }
        findViewById<TextView>(R.id.tvSaveToPhone).setOnClickListener {
            saveQrCodeToPhone()
        }
    }

    private fun saveQrCodeToPhone() {
        if (qrCodeBitmap == null) {
            showLoadFailure(null)
            return
        }
        // Built before the permission request, so the poster shows the avatar, name and QR code as
        // they are at the moment of the tap.
        val b = buildQrCodeShareImage()
        requestPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), {
                // Files go into a "qr" folder under the public DCIM directory and are named by the
                // current time in milliseconds, so a value N gives "N.jpg".
                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + "qr"
                val file = File(path, System.currentTimeMillis().toString() + ".jpg")
                FileUtils.saveBitmap(
                    file,
                    b,
                    Bitmap.CompressFormat.JPEG
                ).takeIf { it }?.let {
                    toast("图片保存在：${file.absolutePath}")
                    // Asks the media scanner to index the new file so it appears in the gallery.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                        data = Uri.fromFile(file)
                    })
                }
            }
        )
    }

    private fun showShareOptions() {
        // If ARouter has no CustomerService implementation, the tap does nothing.
        val customerService =
            ARouter.getInstance().navigation(CustomerService::class.java) ?: return
        // The first callback shares to friends as a mini-program card, and the second shares the
        // poster image to moments.
        customerService.showCustomerService(
            this,
            true,
            {
                onShareToWeChatFriends()
            },
            {
                onShareToWeChatCircle()
            })
    }

    private fun onShareToWeChatCircle() {
        val b = buildQrCodeShareImage()
        if (b == null) {
            showLoadFailure(null)
            return
        }
        val shareApi = ARouter.getInstance().navigation(ShareApi::class.java)
        // share target: WeChat moments
        shareApi?.shareImage(this, b, 1)
    }

    private fun onShareToWeChatFriends() {
        // Takes the first configured applet entry whose shareType is "SWAN_IM", the same type that
        // the QR URL in loadQrCode requests.
        val params =
            ServiceLocator.getInstance().options.swan.shareAppletParams.values
                .firstOrNull {
                    it.params()?.shareType == "SWAN_IM"
                }?.params()
        // Returns null until the QR code has loaded, so a tap before then, or a missing applet
        // entry, leads to the failure toast.
        val b = buildAppletShareCover()
        if (params != null && b != null) {
            val path = "pages/login/index"
            // Uses the same query format as loadQrCode: the roomId and staffId map becomes JSON
            // and is URL-encoded, so characters such as {, " and : become %7B, %22 and %3A.
            val query = "type=ENTER_ROOM&value=" + URLEncoder.encode(
                ChatHelper.toJson(
                    mapOf(
                        "roomId" to roomId, "staffId" to ServiceLocator.getInstance().sessionManager.currentSession?.myUserId
                    )
                ), "utf-8"
            )
            val queryWithSenseId = "$path?$query"
            val shareApi = ARouter.getInstance().navigation(ShareApi::class.java)
            shareApi?.shareMiniProgram(
                this,
                params.miniProgramId as String,
                queryWithSenseId,
                params.title as String,
                params.description as String,
                b,
                params.type as String
            )
        } else {
            showLoadFailure(null)
        }
    }

    /**
     * Inflates the poster with the content view only as a layout-params parent, then copies in the
     * avatar bitmap and name currently shown on screen, the room topic and the QR bitmap.
     */
    private fun buildQrCodeShareImage(): Bitmap? {
        if (qrCodeBitmap == null) return null
        val layoutInflater = LayoutInflater.from(this)
        val view = layoutInflater.inflate(
            R.layout.layout_room_share_applet_post,
            findViewById<View>(android.R.id.content) as ViewGroup,
            false
        )
        (view.findViewById<View>(R.id.avatar) as ImageView)
            .setImageBitmap(findViewById<ImageView>(R.id.ivAvatar).getDrawableBitmap())
        (view.findViewById<View>(R.id.name) as TextView).text = findViewById<TextView>(R.id.tvName).text
        view.findViewById<TextView>(R.id.description).text = roomTopicProperty(room!!).topic
        view.findViewById<ImageView>(R.id.qrCode).setImageBitmap(qrCodeBitmap)

        // The view is never attached to a window, so it has to be measured and laid out by hand
        // before it can be drawn; EXACTLY forces it to the full screen size in pixels.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                resources.displayMetrics.widthPixels,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                resources.displayMetrics.heightPixels,
                View.MeasureSpec.EXACTLY
            )
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        return view.captureViewBitmap()
    }

    /**
     * Builds the mini-program cover, which has only the avatar and name; the qrCodeBitmap check
     * just makes sure the screen has finished loading.
     */
    private fun buildAppletShareCover(): Bitmap? {
        if (qrCodeBitmap == null) return null
        val layoutInflater = LayoutInflater.from(this)
        val view = layoutInflater.inflate(
            R.layout.layout_room_share_applet,
            findViewById<LinearLayout>(R.id.llQRCode), false
        )
        (view.findViewById<View>(R.id.avatar) as ImageView)
            .setImageBitmap(findViewById<ImageView>(R.id.ivAvatar).getDrawableBitmap())
        (view.findViewById<View>(R.id.name) as TextView).text = findViewById<TextView>(R.id.tvName).text

        // Fixed at 200 by 160 dp, converted to pixels by the screen density; at a density of 2.0
        // the result is 400 by 320 pixels.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(dip(200), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(dip(160), View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        return view.captureViewBitmap()
    }

    private fun loadQrCode() {
        val path =
            "type=ENTER_ROOM&value=" + URLEncoder.encode(
                ChatHelper.toJson(
                    mapOf(
                        "roomId" to roomId, "staffId" to ServiceLocator.getInstance().sessionManager.currentSession?.myUserId
                    )
                ), "utf-8"
            )
        // The subscription is added to onDestroyDisposer; the senseId from the response is what
        // the QR URL below is built on.
        onDestroyDisposer +=
            AccountApiFactory.getAccountApi()
                .shareToWechat(SenseIdReq(path))
                .singleIoMain()
                .subscribe({
                    // The path query is fixed to the mini-program login page and the type to
                    // SWAN_IM, matching what onShareToWeChatFriends sends.
                    val url =
                        ApiClient.getApiUrl() + "wechat-service/wxa/qrcode/share?type=SWAN_IM&senseId=${it.senseId}&path=pages/login/index"
                    // Both the memory and disk caches are off, so every load fetches a fresh image
                    // from the server; the user id header is added with a non-null assertion on
                    // the session.
                    Glide.with(this)
                        .applyDefaultRequestOptions(
                            RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                        )
                        .asBitmap()
                        .load(
                            GlideUrl(
                                url,
                                LazyHeaders.Builder()
                                    .addHeader(
                                        "X-Consumer-Custom-ID",
                                        ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
                                    )
                                    .build()
                            )
                        )
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                showLoadFailure(e?.localizedMessage)
                                // Returning false lets Glide go on with its normal failure
                                // handling for the ImageView.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Stored before Glide shows the image; returning false lets Glide
                                // still put it into ivQRCode.
                                qrCodeBitmap = resource
                                return false
                            }
                        })
                        .into(findViewById<ImageView>(R.id.ivQRCode))
                }, {
                    // Covers failures of the senseId request itself, before any image load starts.
                    showLoadFailure("getWechatSenseId")
                    Log.e("RoomWeChatQRCodeActivity", "getWechatSenseId", it)
                })
    }
}
