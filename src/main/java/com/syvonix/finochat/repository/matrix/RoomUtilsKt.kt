/*
 * Extension helpers over the Matrix SDK's rooms, summaries and sessions. Each reaches the current
 * session and options through the ServiceLocator singleton instead of taking them as parameters,
 * and several force-unwrap that session, so they expect one to exist when called. They answer
 * membership, power-level, display-name and watermark questions. verifyUnknownDevices and
 * whenRoomReady are asynchronous: the first counts down pending verification callbacks, and the
 * second reposts itself on a Handler until the room is ready.
 */
@file:JvmName("RoomUtilsKt")

package com.syvonix.finochat.repository.matrix

import android.content.Context
import android.os.Handler
import com.syvonix.finochat.services.ServiceLocator
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.crypto.MXCryptoError
import org.gallarel.androidsdk.crypto.data.MXDeviceInfo
import org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.util.JsonUtils

fun RoomSummary?.getRoomDisplayName(): String {
    val context = ServiceLocator.getInstance().sessionManager.applicationContext
    val session = ServiceLocator.getInstance().sessionManager.currentSession
    // This line force-unwraps currentSession, so a missing session throws here. A null receiver
    // passes a null roomId to the store.
    val room = ServiceLocator.getInstance().sessionManager.currentSession!!.dataHandler
        .store.getRoom(this?.roomId)
    // A null name from RoomHelper becomes an empty string, so callers always get a non-null
    // result.
    return RoomHelper.getRoomDisplayName(context, session, room) ?: ""
}

/** The room is in the store and joined: not a pending invitation, and not being left. */
fun Room?.canEnter(): Boolean = this != null && !isInvited && !isLeaving

// Marks every unknown device as verified and calls sendAnyway once all requests have finished.
fun verifyUnknownDevices(context: Context, mxCryptoError: MXCryptoError, sendAnyway: () -> Unit) {
    // The unchecked cast reads the error data as user ID to device ID to device info, and the
    // nested maps are flattened into one list of devices across all users.
    val exceptionData = mxCryptoError.mExceptionData as MXUsersDevicesMap<MXDeviceInfo>
    val list = exceptionData.userIds.map { userId ->
        exceptionData.getUserDeviceIds(userId).map {
            exceptionData.getObject(it, userId)
        }
    }.flatten()
    // The copy acts as the countdown: each callback removes its own device, and whichever callback
    // empties it fires sendAnyway. Error callbacks count as finished too, so a failed request
    // still lets sending go ahead. An empty map starts no requests and never calls sendAnyway.
    val remainDevices = ArrayList(list)

    list.forEach { device ->
        ServiceLocator.getInstance().sessionManager.currentSession!!.crypto.setDeviceVerification(
            MXDeviceInfo.DEVICE_VERIFICATION_VERIFIED,
            device.deviceId,
            device.userId,
            object : ApiCallback<Void?> {
                fun onFinished() {
                    remainDevices.remove(device)
                    if (remainDevices.isEmpty()) {
                        sendAnyway()
                    }
                }

                override fun onSuccess(info: Void?) {
                    onFinished()
                }

                override fun onMatrixError(e: MatrixError?) {
                    onFinished()
                }

                override fun onNetworkError(e: Exception?) {
                    onFinished()
                }

                override fun onUnexpectedError(e: Exception?) {
                    onFinished()
                }
            }
        )
    }
}

fun MXSession?.isDirectRoomById(roomId: String?): Boolean {
    val room = this?.dataHandler?.store?.getRoom(roomId)
    return room != null && room.isDirectRoom()
}

val Room.isWatermarkEnabled: Boolean
    get() {
        // Secret rooms follow the flag in their own state. Other rooms use RoomHelper's per-room
        // value only when the watermark options allow changes; otherwise the watermark is on.
        return if (state.is_secret) {
            state.enable_watermark
        } else {
            val mutable = ServiceLocator.getInstance().options.settings
            val immutable = ServiceLocator.getInstance().options
            if (immutable.watermark.isWatermarkChangeable) RoomHelper.isWaterMark(this)
            else true
        }
    }

fun Room?.hasHigherPowerLevel(userIdA: String?, userIdB: String?): Boolean {
    val powerLevels = this?.state?.powerLevels
    // Elvis binds tighter than the comparison, so missing levels count as 0. For example, A at 50
    // with B unknown gives 50 > 0, which is true.
    return powerLevels?.getUserPowerLevel(userIdA)
        ?: 0 > powerLevels?.getUserPowerLevel(userIdB) ?: 0
}

fun MXSession?.getLatestSelfJoinEvent(roomId: String?): Event? {
    val dataHandler = this?.dataHandler ?: return null
    // A missing data handler or store gives null instead of throwing.
    val store = dataHandler.getStore(roomId) ?: return null

    // The result is the current user's join member event with the latest origin server timestamp,
    // or null if there is none.
    return store.getRoomMessages(roomId)
        ?.filter { it.type == "m.room.member" }
        ?.filter {
            "join" == JsonUtils.toEventContent(it.contentAsJsonObject).membership &&
                    it.sender == ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId
        }
        ?.maxBy { it.originServerTs }
}

fun Room.isTwoMemberRoom(): Boolean {
    // Only joined members count, and a null list gives false.
    return joinedMembers?.size == 2
}

fun Room?.isDirectRoom(): Boolean {
    if (this == null)
        return false

    // If the summaries do not mark the room as direct, the result is only whether the current user
    // is among the joined members.
    if (!RoomSummaryUtils.isDirectRoomById(ServiceLocator.getInstance().sessionManager.currentSession?.dataHandler, this.roomId)) {
        return joinedMembers?.map { it.userId }?.contains(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId)
                ?: false
    }

    // A marked room needs at least two members, each with join membership, so a pending invitee
    // makes the result false.
    return if (members?.size ?: 0 >= 2) members?.all { member -> "join" == member.membership }
            ?: false
    else
        false
}

fun Room.getDirectUserId(): String? {
    return RoomHelper.getDirectChatPeerId(state, ServiceLocator.getInstance().sessionManager.currentSession?.myUserId)
}

fun Room.findAnotherMember(): RoomMember? {
    return members.firstOrNull { member ->
        member.userId != ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId &&
                member.membership == "join"
    }
}

fun Room.isTalkBanned(): Boolean {
    // Any value other than exactly 100, or no power levels at all, gives false.
    return state.powerLevels?.events_default == 100
}

fun Room.isAdmin() : Boolean {
    return RoomHelper.isUserPowerAdmin(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId,this)
}

// Polls every 100 ms until the room is ready, then runs the action.
inline fun Room.whenRoomReady(crossinline action: (Room) -> Unit) {
    // Handler() binds to the calling thread's Looper, so the caller must be on a Looper thread,
    // and the action runs there. The first check is synchronous, and polling has no limit.
    val handler = Handler()
    val worker = object : Runnable {
        override fun run() {
            if (isReady) {
                action(this@whenRoomReady)
            } else {
                handler.postDelayed(this, 100)
            }
        }
    }
    worker.run()
}
