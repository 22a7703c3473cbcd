/*
 * Holds the state of one task's detail screen: the task id set by the caller, plus the fetched
 * task, its replies and any load error, each published through LiveData. loadTaskDetail fetches
 * the task and then starts a separate request for its replies, and both report failures to the
 * same error LiveData and to the log. reply builds a TaskReply from the current session user, the
 * optional parent reply id and the optional reply target set beforehand. setTaskId must be called
 * before getTaskId, reply or loadTaskDetail, which otherwise throw an uninitialized-property
 * exception.
 */
package com.syvonix.finowork.task;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApi2;
import com.syvonix.finowork.model.NoticeFile;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.TaskFlow;
import com.syvonix.finowork.model.TaskReply;
import com.syvonix.finowork.model.TaskResp;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class TaskDetailViewModel extends ViewModel {
    public static final Companion Companion = new Companion(null);
    @Nullable
    private String parentReplyId;
    @Nullable
    private NoticeUser replyUser;
    @NotNull
    public String taskId;
    @NotNull
    private final MutableLiveData<Task> taskLiveData = new MutableLiveData();
    @NotNull
    private final MutableLiveData<List<TaskReply>> replyLiveData = new MutableLiveData();
    @NotNull
    private final MutableLiveData<Throwable> errorLiveData = new MutableLiveData();
    @NotNull
    private final List<NoticeUser> users = new ArrayList();

    /**
     * Has no members beyond its constructors.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @NotNull
    public final io.reactivex.Completable reply(@Nullable TaskFlow taskFlow, @Nullable NoticeFile noticeFile) {
        TaskApi api = TaskApi2.create();
        String taskId = this.taskId;
        if (taskId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("taskId");
        }
        // Type 1 without a parent reply, type 2 when answering another reply
        int type = this.parentReplyId == null ? 1 : 2;
        return RxExtensionsKt.completableIoMain(api.replyTask(new TaskReply(taskId, type, this.parentReplyId, null, taskFlow, noticeFile, getCurrentUser(), this.replyUser, null, null, 1)));
    }

    @NotNull
    public final String getTaskId() {
        String taskId = this.taskId;
        if (taskId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("taskId");
        }
        return taskId;
    }

    public final void setReplyUser(@Nullable NoticeUser noticeUser) {
        this.replyUser = noticeUser;
    }

    public final void setTaskId(@NotNull String taskId) {
        Intrinsics.checkParameterIsNotNull(taskId, "<set-?>");
        this.taskId = taskId;
    }

    @NotNull
    public final MutableLiveData<Task> getTaskLiveData() {
        return this.taskLiveData;
    }

    public final void setParentReplyId(@Nullable String parentReplyId) {
        this.parentReplyId = parentReplyId;
    }

    @NotNull
    public final MutableLiveData<List<TaskReply>> getReplyLiveData() {
        return this.replyLiveData;
    }

    /**
     * Takes the id as an argument instead of reading the field, so it can load replies for any
     * task id.
     */
    public final void loadReplies(@NotNull String taskId) {
        Intrinsics.checkParameterIsNotNull(taskId, "taskId");
        // 30 is the mask of the parameters left at their default values
        RxExtensionsKt.asyncIO(TaskApi.Companion.getTaskReplyFlow(TaskApi2.create(), taskId, null, null, 0, 0, 30, null)).subscribe(new Consumer<TaskResp>() {
            @Override
            public void accept(TaskResp resp) {
                // LiveData.setValue only works on the main thread, so asyncIO has to deliver
                // results there for this callback to work.
                getReplyLiveData().setValue(resp.getItems());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // The error is published before it is logged, so observers see it even if logging
                // fails.
                getErrorLiveData().setValue(throwable);
                AppLogger.LogDelegate logger = AppLogger.logger;
                logger.logErrorWithThrowable("TaskDetailViewModel", "loadreply", throwable);
            }
        });
    }

    @NotNull
    public final MutableLiveData<Throwable> getErrorLiveData() {
        return this.errorLiveData;
    }

    @NotNull
    public final NoticeUser getCurrentUser() {
        ServiceLocator instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object)instance, "ServiceLocator.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull((Object)sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }
        String myUserId = session.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull((Object)myUserId, "currentSession!!.myUserId");
        instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object)instance, "ServiceLocator.getInstance()");
        sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull((Object)sessionManager, "ServiceLocator.getInstance().sessionManager");
        session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }
        String displayname = session.getMyUser().displayname;
        Intrinsics.checkExpressionValueIsNotNull((Object)displayname, "currentSession!!.myUser.displayname");
        instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object)instance, "ServiceLocator.getInstance()");
        sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull((Object)sessionManager, "ServiceLocator.getInstance().sessionManager");
        session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }
        String avatarUrl = session.getMyUser().avatar_url;
        Intrinsics.checkExpressionValueIsNotNull((Object)avatarUrl, "currentSession!!.myUser.avatar_url");
        return new NoticeUser(myUserId, displayname, avatarUrl);
    }

    @NotNull
    public final List<NoticeUser> getUsers() {
        return this.users;
    }

    @SuppressLint({"CheckResult"})
    public final void loadTaskDetail() {
        TaskApi api = TaskApi2.create();
        String taskId = this.taskId;
        if (taskId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("taskId");
        }
        // 2 is the mask of the parameter left at its default value
        RxExtensionsKt.asyncIO(TaskApi.Companion.getTask(api, taskId, null, 2, null)).subscribe(new Consumer<Task>() {
            @Override
            public void accept(Task task) {
                getTaskLiveData().setValue(task);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                getErrorLiveData().setValue(throwable);
                AppLogger.LogDelegate logger = AppLogger.logger;
                logger.logErrorWithThrowable("TaskDetailViewModel", "taskDetail", throwable);
            }
        });
        // The field is read and checked again so that loadReplies gets the same non-null id the
        // task request used.
        String currentTaskId = this.taskId;
        if (currentTaskId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("taskId");
        }
        loadReplies(currentTaskId);
    }
}
