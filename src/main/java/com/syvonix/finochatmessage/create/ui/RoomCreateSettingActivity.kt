package com.syvonix.finochatmessage.create.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.create.viewmodel.RoomCreateSettingViewModel

/**
 * Hosts RoomCreateSettingFragment: creating a group room for the user (extra userId) with the
 * chosen members (members); with roomId, the members of that room are brought into the new one.
 * Returns ROOM_ID when the room is ready.
 */
@Route(path = "/finoroom/createRoomSettingActivity")
class RoomCreateSettingActivity : BaseActivity() {

    companion object {
        const val REQUEST_SELECT_MEMBERS = 256

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, userId: String, members: ArrayList<String>, roomId: String? = null, requestCode: Int = 0) {
            activity.startActivityForResult(Intent(activity, RoomCreateSettingActivity::class.java)
                    .putExtra("userId", userId)
                    .putStringArrayListExtra("members", members)
                    .putExtra("roomId", roomId), requestCode)
        }
    }

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(RoomCreateSettingViewModel::class.java)
    }

    fun createViewModel(): RoomCreateSettingViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!viewModel.initFromIntent(intent)) {
            finish()
            return
        }
        title = "发起群聊"
        setContentView(FrameLayout(this).apply { id = R.id.container })
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, RoomCreateSettingFragment.newInstance())
                    .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_MEMBERS && resultCode == Activity.RESULT_OK) {
            viewModel.handleMemberResult(data)
        }
    }
}
