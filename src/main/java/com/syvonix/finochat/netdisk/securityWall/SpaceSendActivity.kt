/*
 * Lets the user review a single space file's security wall settings and forward that file to the
 * one room named in the launch intent. The file arrives as a parcelable extra and is shown in the
 * file item view. It is then handed to the security wall fragment. The send button checks
 * direct-room membership and forward permission before calling sendForward. Backing out while the
 * wall settings differ from the file's stored ones asks for confirmation first.
 */
package com.syvonix.finochat.netdisk.securityWall

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.isTwoMemberRoom
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.SecurityWallHelper
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fc_activity_space_send.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class SpaceSendActivity : BaseSpaceForwardActivity() {
    /**
     * Read lazily on first use, so the extra is only looked up once a click reaches the room
     * checks; a missing extra gives null.
     */
    private val roomId by lazy { intent.getStringExtra("roomId") }
    override fun onBackPressed() {
        mFragment?.let {
            // The fragment's freshly built wall is compared with the file's stored wall by
            // equality; only an unchanged wall, or no fragment at all, leaves without asking.
            if (it.buildSecurityWall() != file.securityWall) {
                alert(Appcompat, "是否放弃已设置内容") {
                    positiveButton(R.string.confirm) { super.onBackPressed() }
                    negativeButton(R.string.cancel) { }
                }.show()
                return
            }
        }
        super.onBackPressed()
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_space_send)

        toolbar.run {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // The file is assigned here, before the item view is bound and the security wall fragment
        // is initialised below.
        file = intent.getParcelableExtra("file")
        spaceFileItem.spaceFile = file
        initSecurityWallFragment()

        // Only the first click in each 3-second window passes, so quick repeated taps do not send
        // twice; the subscription is disposed along with the activity's lifecycle.
        RxView.clicks(send).bindToLifecycle(this)
            .throttleFirst(3, TimeUnit.SECONDS)
            .subscribe {
                // A file whose security wall forbids forwarding may only be forwarded by its owner
                fun forward() {
                    // With no wall, the safe call yields null and null != false is true, so a file
                    // without a wall is always forwardable.
                    if ((file.securityWall?.isForwardable() != false
                            || file.owner == ServiceLocator.getInstance().sessionManager.currentSession?.myUserId)
                    ) {
                        sendForward(arrayListOf(roomId))
                    } else {
                        toast(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，已设置禁止转发"))
                    }
                }

                val dataHandler = mSession.dataHandler
                // Only direct rooms get the membership check; any other room goes straight to
                // forward().
                if (RoomSummaryUtils.isDirectRoomById(dataHandler, roomId)) {
                    val room =
                        dataHandler.getRoom(roomId)

                    // A direct room that no longer has two members gets nothing: the user is told,
                    // and the activity closes with RESULT_OK.
                    if (!room.isTwoMemberRoom()) {
                        toast(R.string.fc_are_not_friends_can_not_send_message_tip)
                        setResult(Activity.RESULT_OK)
                        finish()
                        return@subscribe
                    }
                }

                forward()
            }
    }
}
