/*
 * Shows the signed-in user's profile screen: avatar, nickname, an optional QR code entry and a
 * list of detail rows loaded from the server. onCreate wires click streams that are throttled and
 * bound to the activity lifecycle, and reads two option sources to decide which rows respond to
 * taps. It then schedules a profile request. The response is flattened by buildDetailItems into
 * DetailItem rows, in a fixed order, and handed to the adapter. refreshData and refreshAvatar
 * override hooks of AvatarEditActivity, and both need a non-null current session.
 */
package com.syvonix.finochat.mine.view

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.mine.adapter.PersonalDetailAdapter
import com.syvonix.finochat.mine.model.DetailItem
import com.syvonix.finochat.model.contact.profile.ProfileResp
import com.syvonix.finochat.modules.base.AvatarEditActivity
import com.syvonix.finochat.repository.image.ImageLoaders
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.requestPermissions
import com.syvonix.finochat.util.setVisible
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class PersonalDetailActivity : AvatarEditActivity() {
    /**
     * NONE mode skips locking, so the adapter must be touched from a single thread; here it is
     * read in onCreate and in the main-thread subscriber of loadProfile.
     */
    private val mAdapterLazy = lazy(LazyThreadSafetyMode.NONE) { PersonalDetailAdapter(this) }

    private val adapter: PersonalDetailAdapter
        get() = mAdapterLazy.value

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_personal_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        // throttleFirst keeps only the first click in each one-second window, so taps at 0 ms and
        // 400 ms open one picker. The lambda passed to requestPermissions starts the album picker
        // for the storage write permission.
        findViewById<RelativeLayout>(R.id.avatar_container)
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            {
                                startAlbum()
                            }
                    )
                }
        findViewById<ImageView>(R.id.avatar).clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    previewAvatar(findViewById(R.id.avatar))
                }

        val option = FinoChatClient.getInstance().options
        // When the nickname is not changeable, the arrow is made INVISIBLE rather than GONE, so
        // the row keeps its layout, and no click stream is attached to the row.
        if (!option.mine.isNicknameChangeable) {
            findViewById<ImageView>(R.id.display_name_enter).visibility = View.INVISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.nickname_container).clicks()
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .subscribe {
                        startActivity<DisplayNameActivity>()
                    }
        }

        // The QR code switch is read from ServiceLocator's options, not from the FinoChatClient
        // options used for the nickname.
        val option2 = ServiceLocator.getInstance().options

        if (option2.mine.scanQrCodeAddFriend) {
            findViewById<RelativeLayout>(R.id.rl_qrcode).setVisible(true)
            findViewById<RelativeLayout>(R.id.rl_qrcode).setOnClickListener {
                startActivity<QRCodeActivity>()
            }
        } else {
            findViewById<RelativeLayout>(R.id.rl_qrcode).setVisible(false)
        }

        findViewById<RecyclerView>(R.id.details).apply {
            layoutManager = LinearLayoutManager(this@PersonalDetailActivity)
            adapter = this@PersonalDetailActivity.adapter
            // The profile load runs 100 ms after the list is set up. currentSession!! throws if
            // there is no session at that moment.
            postDelayed({ loadProfile(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId) }, 100)
        }
    }

    override fun refreshData() {
        super.refreshData()
        // When displayname is null, the row shows the unset string instead.
        val mSession = ServiceLocator.getInstance().sessionManager.currentSession!!
        findViewById<TextView>(R.id.displayName).text = mSession.myUser.displayname
                ?: getString(R.string.finomine_un_set)
    }

    override fun refreshAvatar() {
        super.refreshAvatar()
        val mSession = ServiceLocator.getInstance().sessionManager.currentSession!!
        val avatar = findViewById<ImageView>(R.id.avatar)
        ImageLoaders.userAvatarLoader().loadDefault(avatar.context, mSession.myUserId, avatar)
    }

    @SuppressLint("CheckResult")
    private fun loadProfile(userId: String) {
        // The request runs on the io scheduler and is delivered on the main thread.
        // bindUntilEvent(DESTROY) drops the result if the activity is destroyed first. An empty
        // result leaves the adapter's current items in place, and errors are only logged.
        ApiClient.createService().getOrgProfile(userId, userId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resp ->
                    val items = buildDetailItems(resp)
                    if (items.isNotEmpty()) {
                        adapter.setItems(items)
                    }
                }, {
                    AppLogger.logErrorWithThrowable("PersonalDetailActivity", "getUserProfile", it)
                })
    }

    /**
     * Rows are appended in a fixed order: gender, mobile, hotline, email, departments, employee
     * id, position, then extras. Hotline is checked with isNullOrBlank, so a whitespace-only value
     * is skipped, while the other fields only skip null or empty values.
     */
    private fun buildDetailItems(resp: ProfileResp): List<DetailItem> {
        val items = mutableListOf<DetailItem>()

        if (!resp.gender.isNullOrEmpty()) {
            items.add(DetailItem(getString(R.string.gender), resp.gender, null))
        }

        if (!resp.mobile.isNullOrEmpty()) {
            items.add(DetailItem(getString(R.string.call), resp.mobile, null))
        }

        if (!resp.hotline.isNullOrBlank()) {
            items.add(DetailItem(getString(R.string.hotline), resp.hotline, null))
        }

        if (!resp.email.isNullOrEmpty()) {
            items.add(DetailItem(getString(R.string.mail), resp.email, null))
        }

        run {
            val org = resp.organization
            // Department rows are added only when the organization type is non-blank. Each item
            // with a non-empty name becomes a row carrying the item id and that type. For example,
            // a non-blank type with items named "A" and "" yields one row.
            val orgType = org?.type ?: ""
            if (!orgType.isBlank()) {
                org.items?.filter { it.name.isNullOrEmpty().not() }
                        ?.forEach { it ->
                            DetailItem(
                                    "部门",
                                    it.name,
                                    it.id).apply { type = orgType }
                                    .also(items::add)
                        }
            }
        }
        if (!resp.employeeId.isNullOrEmpty()) {
            items.add(DetailItem(getString(R.string.staff_number), resp.employeeId, null))
        }

        if (!resp.position.isNullOrEmpty()) {
            items.add(DetailItem(getString(R.string.position), resp.position, null))
        }

        // Each extras entry becomes one row, with its key as the label, in the map's iteration
        // order.
        val extras = resp.extras
        if (!extras.isNullOrEmpty()) {
            extras.forEach { items.add(DetailItem(it.key, it.value, null)) }
        }

        return items
    }
}
