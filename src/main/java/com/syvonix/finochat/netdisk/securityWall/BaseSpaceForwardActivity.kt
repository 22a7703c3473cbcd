package com.syvonix.finochat.netdisk.securityWall

import android.app.Activity
import android.os.Bundle
import com.syvonix.finochat.model.space.ForwardMultiReq
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.matrix.MessageFlagsKt
import com.syvonix.finochat.repository.message.MessageSender
import com.syvonix.finochat.repository.netdisk.NetdiskRepository
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.singleIoMain
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.jetbrains.anko.toast

/**
 * Base of the screens that send a space file on with a security wall: holds the file, the session
 * and the wall settings fragment, and forwards the file to rooms through the net disk
 * and sends it into each room.
 */
open class BaseSpaceForwardActivity : BaseActivity() {

    lateinit var file: SpaceFile
    lateinit var mSession: MXSession
    lateinit var mMyUserId: String
    var mFragment: SecurityWallFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSession = ServiceLocator.getInstance().sessionManager.currentSession!!
        mMyUserId = mSession.myUserId
    }

    /** Puts the wall settings into the layout's securityWallContainer, seeded with the file's wall. */
    fun initSecurityWallFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.securityWallContainer) as? SecurityWallFragment
                ?: SecurityWallFragment().also {
                    supportFragmentManager.beginTransaction().add(R.id.securityWallContainer, it).commit()
                }
        mFragment = fragment
        fragment.updateSecureWall(file.securityWall != null)
    }

    /** Forwards the file to the rooms with the wall and monitoring set; finishes on success. */
    fun sendForward(rooms: ArrayList<String>) {
        val req = ForwardMultiReq(mMyUserId, file.type, file.content ?: "", file.netdiskID, file.from ?: file.owner,
                null, null, false, mFragment?.isTraceable() ?: false, rooms, ArrayList(),
                mFragment?.buildSecurityWall() ?: file.securityWall)
        NetdiskRepository.forwardMulti(req)
                .singleIoMain()
                .subscribe({ rsp ->
                    // The server only copies: each room that succeeded gets the file with its copy's id as url.
                    val message = file.getMessage<Message>()
                    if (message != null) {
                        if (req.securityWall != null) MessageFlagsKt.addFlag(message, 2)
                        rsp.successRoom.forEachIndexed { i, roomId ->
                            (message as? MediaMessage)?.setUrl(null, rsp.successRes[i])
                            mSession.dataHandler.getRoom(roomId)?.let { MessageSender(mSession, it).sendMessage(message) }
                        }
                    }
                    toast(R.string.fc_forward_success)
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    AppLogger.logger.logErrorWithThrowable("BaseSpaceForward", "sendForward", it)
                    toast(R.string.fc_forward_failed)
                })
    }
}
