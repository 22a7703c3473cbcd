package com.syvonix.finowork.notice

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.AppLogger
import com.syvonix.finochat.util.RxExtensionsKt
import com.syvonix.finowork.api.NoticeApiFactory
import com.syvonix.finowork.model.NoticeContent
import com.syvonix.finowork.model.NoticeDetail
import com.syvonix.finowork.model.NoticeFile
import com.syvonix.finowork.model.NoticeReply
import com.syvonix.finowork.model.NoticeStatus
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.UpdateStatusReq
import com.syvonix.finowork.service.FanPushManager
import io.reactivex.Completable

/**
 * State of the notice detail screen: the notice, its replies, and the reply being written (the
 * comment it answers, its target and the users mentioned in it).
 */
class NoticeDetailViewModel : ViewModel() {
    /** Unread replies the caller saw on the list; while above 0 the loaded replies are marked read. */
    var replyFlag = 0
    val detailLiveData = MutableLiveData<NoticeDetail>()
    val replyLiveData = MutableLiveData<List<NoticeReply>>()
    /** Users picked as mentions for the reply being written. */
    val users = mutableListOf<NoticeUser>()
    var targetUser: NoticeUser? = null
    private var parentId: String? = null

    private val myUserId: String
        get() = ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId

    /** The comment the next reply answers; null for a reply to the notice itself. */
    fun setParentId(id: String?) {
        parentId = id
    }

    /**
     * Loads notice id and then its replies. A notice not read yet is marked read first, which also
     * takes it off the pending pushes and the unread badge.
     */
    fun init(read: Boolean, id: String): Completable {
        val api = NoticeApiFactory.createNoticeApi()
        val markRead = if (read) Completable.complete()
        else api.updateNoticeStatus(id, UpdateStatusReq(myUserId, NoticeStatus.read.name))
        return RxExtensionsKt.asyncIO(markRead.andThen(api.getNoticeDetail(id)))
            .doOnSuccess { detail ->
                if (!read) FanPushManager.removeFanPush(id)
                detailLiveData.value = detail
                loadReply2(id)
            }
            .ignoreElement()
    }

    /** Reloads the replies of notice id. */
    fun loadReply2(id: String) {
        val api = NoticeApiFactory.createNoticeApi()
        RxExtensionsKt.asyncIO(api.getReplies(id, myUserId)).subscribe({
            replyLiveData.value = it
            if (replyFlag > 0) {
                replyFlag = 0
                RxExtensionsKt.completableIoMain(api.updateReplyStatus(id, UpdateStatusReq(myUserId, NoticeStatus.read.name)))
                    .subscribe({}, { e -> AppLogger.logErrorWithThrowable("NoticeDetailViewModel", "read replies", e) })
            }
        }, {
            AppLogger.logErrorWithThrowable("NoticeDetailViewModel", "replies", it)
        })
    }

    /** Sends a reply to the loaded notice, answering the set parent comment and target user if any. */
    fun reply(content: NoticeContent?, file: NoticeFile?): Completable {
        val session = ServiceLocator.getInstance().sessionManager.currentSession!!
        val me = NoticeUser(session.myUserId, session.myUser.displayname ?: session.myUserId, session.myUser.avatar_url ?: "")
        val reply = NoticeReply(detailLiveData.value!!.id, if (parentId == null) 1 else 2, parentId, null,
            content, file, me, targetUser, null, null)
        return RxExtensionsKt.completableIoMain(NoticeApiFactory.createNoticeApi().replyNotice(reply, session.myUserId))
    }
}
