package com.syvonix.finowork.api

import com.syvonix.finochat.services.ServiceLocator
import io.reactivex.Completable

/** The task endpoints, built on the configured API base. */
val taskApi: TaskApi
    get() = TaskApi2.create()

/** Deletes the current user's reply commentId from task taskId. */
fun TaskApi.deleteComment(taskId: String, commentId: String): Completable =
    deleteTaskReply(ServiceLocator.getInstance().sessionManager.currentSession!!.myUserId, taskId, commentId)
