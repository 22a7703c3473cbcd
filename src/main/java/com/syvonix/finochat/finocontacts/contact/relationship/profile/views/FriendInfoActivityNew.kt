package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.api.ApiClient
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.api.contactsApi
import com.syvonix.finochat.finocontacts.contact.api.getTagsFromFriend
import com.syvonix.finochat.finocontacts.contact.relationship.profile.adapter.OrgDetailAdapter
import com.syvonix.finochat.finocontacts.contact.relationship.profile.holder.DetailItem
import com.syvonix.finochat.finocontacts.contact.relationship.tags.data.UserTag
import com.syvonix.finochat.finocontacts.contact.relationship.tags.views.FriendRemarkActivity
import com.syvonix.finochat.model.contact.profile.ProfileResp
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.repository.cache.RemarkManager
import com.syvonix.finochat.repository.event.RxBus
import com.syvonix.finochat.util.observableIoMain
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Friend profile: avatar, name, the profile menus and detail rows (phone, mail, department,
 * position) the server lists for the user, and either
 * "send message" plus voice/video call and the remark/tags row (a friend row exists, its direct
 * room is used) or "add friend" (an invitation is sent). The base's menu deletes the friend and
 * forwards their business card.
 */
@Route(path = "/finocontacts/friendInfo")
class FriendInfoActivityNew : BaseInfoActivity() {

    private var mRoomId: String? = null
    private lateinit var actionButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_info)
        initToolBar(R.id.toolbar, "详细资料")
        mRoomId = intent.getStringExtra("roomId")
        val nameView = findViewById<TextView>(R.id.name)
        showDisplayName(nameView)
        loadAvatar()
        loadMenus()
        val remarkRow = findViewById<View>(R.id.remarkShowContainer)
        remarkRow.setOnClickListener { FriendRemarkActivity.start(this, mUserId, nameView.text.toString()) }
        showRemark()
        // A remark saved in the editor comes back as a UserTag for this user.
        RxBus.instance.bus.filter(TagItemFilter.INSTANCE).map { it as UserTag }.filter { it.userId == mUserId }
            .compose(bindToLifecycle())
            .subscribe { showDisplayName(nameView); showRemark() }
        actionButton = findViewById(R.id.send_message)
        val voice = findViewById<View>(R.id.voice_call)
        val video = findViewById<View>(R.id.video_call)
        voice.setOnClickListener { startCall(it) }
        video.setOnClickListener { startCall(it) }
        Observable.fromCallable { DatabaseHolder.INSTANCE.daoSession.friendDao.load(mUserId) ?: Friend.NULL_FRIEND }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({ friend ->
                val isFriend = NonNullFriendFilter.INSTANCE.isNotNullFriend(friend)
                if (isFriend && !friend.roomId.isNullOrEmpty()) mRoomId = friend.roomId
                if (isFriend) remark = RemarkManager.instance.getRemarkName(mUserId) ?: ""
                voice.visibility = if (isFriend) View.VISIBLE else View.GONE
                video.visibility = if (isFriend) View.VISIBLE else View.GONE
                remarkRow.visibility = if (isFriend) View.VISIBLE else View.GONE
                if (isFriend) {
                    actionButton.text = "发消息"
                    actionButton.setOnClickListener {
                        ARouter.getInstance().build("/finoroom/roomActivity")
                            .withString("roomId", mRoomId)
                            .navigation(this)
                    }
                } else {
                    actionButton.text = "添加好友"
                    actionButton.setOnClickListener { sendFriendInvitation() }
                }
            }, { handleNetworkError(it) })
    }

    /** The remark description, and the names of the tags set on a friend joined into one line. */
    private fun showRemark() {
        findViewById<TextView>(R.id.remarkDescription).text = RemarkManager.instance.getRemark(mUserId)?.desc
        Observable.fromCallable { DatabaseHolder.INSTANCE.daoSession.friendDao.load(mUserId) ?: Friend.NULL_FRIEND }
            .filter(NonNullFriendFilterTwo.INSTANCE)
            .flatMap { contactsApi.getTagsFromFriend(mUserId) }
            .map { JoinNamesFunction.INSTANCE.joinWithComma(it) }
            .observableIoMain()
            .compose(bindToLifecycle())
            .subscribe({ findViewById<TextView>(R.id.tagsString).text = it }, { handleNetworkError(it) })
    }

    /**
     * One entry per profile menu, its icon above its name; a tap is handled by ProfileMenuClickListener.
     * Below them the profile's detail rows.
     */
    private fun loadMenus() {
        val container = findViewById<LinearLayout>(R.id.rlMenus)
        val details = OrgDetailAdapter(this)
        findViewById<RecyclerView>(R.id.friend_info_detail_list).apply {
            layoutManager = LinearLayoutManager(this@FriendInfoActivityNew)
            adapter = details
        }
        ApiClient.createService().getOrgProfile(mUserId, session.myUserId)
            .observableIoMain()
            .compose(bindToLifecycle())
            .subscribe({ resp ->
                details.setItems(detailItems(resp))
                resp.menus?.forEach { menu ->
                    val item = TextView(this)
                    item.text = menu.name
                    item.gravity = Gravity.CENTER
                    item.setOnClickListener(ProfileMenuClickListener(menu, this))
                    Glide.with(this).load(menu.icon).into(TextDrawableTarget(item, item, this))
                    container.addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                }
            }, { handleNetworkError(it) })
    }

    /** Phone and hotline dial, mail copies, a department opens its organisation page. */
    private fun detailItems(resp: ProfileResp): List<DetailItem> {
        val items = ArrayList<DetailItem>()
        resp.mobile?.takeIf { it.isNotEmpty() }?.let { items.add(DetailItem(getString(R.string.call), it, null)) }
        resp.hotline?.takeIf { it.isNotBlank() }?.let { items.add(DetailItem(getString(R.string.hotline), it, null)) }
        resp.email?.takeIf { it.isNotEmpty() }?.let { items.add(DetailItem(getString(R.string.mail), it, null)) }
        val org = resp.organization
        if (org != null && !org.type.isNullOrBlank()) {
            org.items?.filter { !it.name.isNullOrEmpty() }
                ?.forEach { items.add(DetailItem(getString(R.string.department), it.name, it.id).apply { type = org.type }) }
        }
        resp.position?.takeIf { it.isNotEmpty() }?.let { items.add(DetailItem(getString(R.string.position), it, null)) }
        return items
    }

    private fun startCall(view: View) {
        if (mRoomId.isNullOrEmpty()) return
        session.mCallsManager.createCallInRoom(mRoomId, view.id == R.id.video_call, IpCallCallback(this, view))
    }

    override fun setInviteEnabled(enabled: Boolean) {
        actionButton.isEnabled = enabled
    }

    fun getRoomId(): String? = mRoomId

    // Not getUserId(): that name is taken by Context.getUserId(): Int.
    fun getProfileUserId(): String = mUserId

    companion object {
        @JvmStatic
        fun getTag(activity: FriendInfoActivityNew): String = "FriendInfoActivityNew"
    }
}
