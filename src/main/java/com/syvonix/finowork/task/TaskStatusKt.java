/*
 * Exposes one Single that switches a task's status according to who the current user is and where
 * the task stands. The creator of an open task closes it at once when every receiver is done, or
 * else is asked through a bottom sheet handled by TaskCloseMenuCallback. A creator whose task is
 * closed, or a receiver whose part is finished, is asked through an alert built by
 * UnfinishedTaskDialog. A receiver whose part is unfinished finishes it at once. The emitter is
 * shared with those helpers, and each path resolves it once: true, false or an error.
 */
package com.syvonix.finowork.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvonix.finochat.repository.matrix.MatrixUtilsKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.widget.SheetCallbacks;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApi2;
import com.syvonix.finowork.model.StatusReq;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.TaskStatus;
import com.syvonix.finowork.model.UpdateTaskStatus;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public final class TaskStatusKt {

    /**
     * Switches the task's status: the creator closes or reopens the task, a receiver
     * finishes or reopens their own part.
     * Emits true when the status was changed and false when the user cancelled.
     */
    @SuppressLint("CheckResult")
    @NotNull
    public static final Single<Boolean> switchTaskStatus(@NotNull final Context context, @NotNull final Task task) {
        // The work runs on each subscribe, so subscribing twice shows the dialogs or sends the
        // requests twice.
        Single<Boolean> result = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public final void subscribe(@NotNull final SingleEmitter<Boolean> emitter) {

                // Only the task's creator counts as the current user here, and that choice decides
                // which status field is read next.
                boolean isCurrentUser = MatrixUtilsKt.isCurrentUser(task.getCreator()
                        .getFcid());

                // For the creator, finished means the whole task is CLOSED. For a receiver it
                // means their own personStatus equals "finished".
                boolean isFinished = isCurrentUser ?
                        task.getStatus() == TaskStatus.CLOSED.getStatus() :
                        Intrinsics.areEqual(task.getPersonStatus(), "finished");
                if (isCurrentUser && !isFinished) {
                    // With 3 receivers and 3 finished the task closes directly, while 3 and 2
                    // leads to the confirm sheet. A task with 0 receivers and 0 finished also
                    // counts as all finished.
                    boolean finishedAll = task.getReceiverTotal() == task.getFinishedTotal();
                    if (finishedAll) {
                        // 关闭任务（callback）
                        TaskApi taskApi = TaskApi2.create();
                        String taskId = task.getTaskId();
                        ServiceLocator serviceLocator = ServiceLocator.getInstance();
                        ISessionManager sessionManager = serviceLocator.getSessionManager();
                        MXSession session = sessionManager.getCurrentSession();
                        String myUserId = session.getMyUserId();
                        String status = UpdateTaskStatus.closed.name();
                        // Sends item id 0, as the plain close option does in the sheet. Errors go
                        // to CloseTaskErrorConsumer, which fails the Single with them.
                        RxExtensionsKt.completableIoMain(taskApi
                                .updateTaskStatus(new StatusReq(taskId, myUserId, status, 0))
                        ).subscribe(new Action() {
                            @Override
                            public final void run() {
                                ToastsKt.toast(context, (CharSequence) "任务已完成");
                                emitter.onSuccess(Boolean.valueOf(true));
                            }
                        }, new CloseTaskErrorConsumer<>(emitter));
                    } else {
                        // 还有执行人未完成，弹窗确认是否关闭任务
                        TaskCloseMenuCallback callback = new TaskCloseMenuCallback(context, emitter, task);

                        // Ids 1, 0 and -1 are the values TaskCloseMenuCallback switches on. The
                        // sheet cannot be cancelled, so the Single is resolved only through a
                        // choice.
                        new BottomSheet.Builder(context).setTitle("还有执行人未完成,确定关闭任务吗?")
                                .addMenuItem(new BottomSheetMenuItem(context, 1, "关闭任务并通知未完成人", null))
                                .addMenuItem(new BottomSheetMenuItem(context, 0, "直接关闭任务", null))
                                .addMenuItem(new BottomSheetMenuItem(context, -1, "取消", null))
                                .setCancelable(false)
                                .setListener(new SheetCallbacks(null, callback, 1, null))
                                .show();
                    }
                } else {
                    // Reached by the creator of a closed task or by a receiver whose part is
                    // finished. isCurrentUser is passed on so the alert can pick which status to
                    // send.
                    if (isFinished) {
                        // 标记未完成
                        AndroidDialogsKt.alert(context, new UnfinishedTaskDialog(context, task, emitter, isCurrentUser)).show();
                    } else {
                        // 完成任务（callback）
                        TaskApi taskApi = TaskApi2.create();
                        String taskId = task.getTaskId();
                        ServiceLocator serviceLocator = ServiceLocator.getInstance();
                        ISessionManager sessionManager = serviceLocator.getSessionManager();
                        MXSession session = sessionManager.getCurrentSession();
                        String myUserId = session.getMyUserId();
                        // Reached only by a receiver whose part is unfinished. It marks their part
                        // finished, and FinishTaskErrorConsumer forwards any error to the emitter.
                        String status = UpdateTaskStatus.finished.name();
                        RxExtensionsKt.completableIoMain(taskApi
                                .updateTaskStatus(new StatusReq(taskId, myUserId, status, 0))
                        ).subscribe(new Action() {
                            @Override
                            public final void run() {
                                ToastsKt.toast(context, (CharSequence) "任务已完成");
                                emitter.onSuccess(Boolean.valueOf(true));
                            }
                        }, new FinishTaskErrorConsumer<>(emitter));
                    }
                }

            }
        });
        return result;
    }
}
