package com.syvonix.finowork.service

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.syvonix.finochat.repository.ActivityTracker
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.ChatHelper
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finowork.api.NoticeApiFactory
import com.syvonix.finowork.api.TaskApi2
import com.syvonix.finowork.model.FanPush
import com.syvonix.finowork.model.TaskPush
import com.syvonix.finowork.notice.NoticeDialogFragment
import com.syvonix.finowork.task.TaskPushDialogFragment
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.model.Event

/**
 * Notice pushes ("m.fan") and task reminders ("m.task") of the current session, which arrive as
 * live or to-device events; each is put up as a popup. Pending notice pushes
 * are kept by id until they are answered, and the unread-notice and unfinished-task counts of the
 * badge manager are kept in step with the server.
 */
object FanPushManager {
    private const val TAG = "FanPushManager"

    private val fanPushes = LinkedHashMap<String, FanPush>()
    private var session: MXSession? = null

    private val eventListener = object : MXEventListener() {
        override fun onLiveEvent(event: Event?, roomState: RoomState?) {
            if (event?.type == FanPush.EVENT_TYPE_FAN) {
                val push = ChatHelper.getGson().fromJson(event.content, FanPush::class.java) ?: return
                fanPushes[push.id] = push
                updateUnreadBadge()
                showPopup(push)
            } else if (event?.type == TaskPush.EVENT_TYPE_TASK) {
                val push = ChatHelper.getGson().fromJson(event.content, TaskPush::class.java) ?: return
                updateUnreadBadge()
                showPopup(TaskPushDialogFragment().apply {
                    arguments = Bundle().apply { putParcelable("taskPush", push) }
                }, push.id)
            }
        }

        override fun onToDeviceEvent(event: Event?) {
            onLiveEvent(event, null)
        }
    }

    /** Listens to the current session's live events (once per session), then reads the unread count. */
    fun registerEventListener() {
        val current = ServiceLocator.getInstance().sessionManager.currentSession ?: return
        if (session !== current) {
            session?.dataHandler?.removeListener(eventListener)
            fanPushes.clear()
            current.dataHandler.addListener(eventListener)
            session = current
        }
        updateUnreadBadge()
    }

    /** Puts the push up as a popup over the screen in front, if it can hold one. */
    private fun showPopup(push: FanPush) {
        showPopup(NoticeDialogFragment().apply {
            arguments = Bundle().apply { putParcelable("EXTRA_FAN_PUSH", push) }
        }, push.id)
    }

    private fun showPopup(popup: android.support.v4.app.DialogFragment, tag: String) {
        val activity = ActivityTracker.getCurrentActivity() as? FragmentActivity ?: return
        if (activity.supportFragmentManager.findFragmentByTag(tag) != null) return
        popup.show(activity.supportFragmentManager, tag)
    }

    /** Pushes not answered yet, oldest first. */
    val pendingFanPushes: List<FanPush>
        get() = fanPushes.values.toList()

    /** Reads the user's unread-notice and unfinished-task counts from the server into the badge manager. */
    fun updateUnreadBadge() {
        val userId = ServiceLocator.getInstance().sessionManager.currentSession?.myUserId ?: return
        RxExtensionsKt.asyncIO(NoticeApiFactory.createNoticeApi().getUnreadCount(userId))
                .subscribe({
                    ServiceLocator.getInstance().badgeManager.setUnReadNoticeCount(it.unread)
                }, {
                    AppLogger.logErrorWithThrowable(TAG, "unread count", it)
                })
        RxExtensionsKt.asyncIO(TaskApi2.create().getUnreadTaskCount(userId))
                .subscribe({
                    ServiceLocator.getInstance().badgeManager.setUnReadTaskCount(it.count)
                }, {
                    AppLogger.logErrorWithThrowable(TAG, "unread task count", it)
                })
    }

    /** The push was answered (read receipt sent): it is no longer pending. */
    fun removeFanPush(id: String) {
        fanPushes.remove(id)
        updateUnreadBadge()
    }

    /** Notices changed on the server (e.g. one was recalled): recount. */
    fun refresh() {
        updateUnreadBadge()
    }
}
