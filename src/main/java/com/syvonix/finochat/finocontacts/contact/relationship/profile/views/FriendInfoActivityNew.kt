package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.repository.DatabaseHolder
import com.syvonix.finochat.services.ServiceLocator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.MXSession

/**
 * Friend profile: avatar, name, and either "send message" plus voice/video call (a friend row
 * exists, its direct room is used) or "add friend" (an invitation is sent).
 */
@Route(path = "/finocontacts/friendInfo")
class FriendInfoActivityNew : BaseProfileActivity() {

    private var mRoomId: String? = null
    private lateinit var actionButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_info)
        initToolBar(R.id.toolbar, "详细资料")
        mRoomId = intent.getStringExtra("roomId")
        showDisplayName(findViewById<TextView>(R.id.name))
        loadAvatar()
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
                val isFriend = friend != Friend.NULL_FRIEND
                if (isFriend && !friend.roomId.isNullOrEmpty()) mRoomId = friend.roomId
                voice.visibility = if (isFriend) View.VISIBLE else View.GONE
                video.visibility = if (isFriend) View.VISIBLE else View.GONE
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

    private fun startCall(view: View) {
        if (mRoomId.isNullOrEmpty()) return
        getSession().mCallsManager.createCallInRoom(mRoomId, view.id == R.id.video_call, IpCallCallback(this, view))
    }

    override fun setInviteEnabled(enable: Boolean) {
        actionButton.isEnabled = enable
    }

    fun getSession(): MXSession = ServiceLocator.getInstance().sessionManager.currentSession!!

    fun getRoomId(): String? = mRoomId

    // Not getUserId(): that name is taken by Context.getUserId(): Int.
    fun getProfileUserId(): String = mUserId

    companion object {
        @JvmStatic
        fun getTag(activity: FriendInfoActivityNew): String = "FriendInfoActivityNew"
    }
}
