/*
 * Fills an Anko alert that asks whether to mark an already finished task as not finished, and
 * resolves the SingleEmitter from switchTaskStatus with the outcome. The confirm button sends a
 * status update under the current user's id. It emits true once that request succeeds, or the
 * error if it fails. The negative button and cancelling the dialog both emit false, so every way
 * out of the alert ends the Single. The isCurrentUser flag, true when the current user created the
 * task, picks the status that is sent.
 */
package com.syvonix.finowork.task;

import android.content.Context;
import android.content.DialogInterface;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApi2;
import com.syvonix.finowork.model.StatusReq;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.UpdateTaskStatus;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

final class UnfinishedTaskDialog extends Lambda<Unit> implements Function1<AlertBuilder<? extends DialogInterface>, Unit> {

    private final Context context;
    private final Task task;
    private final SingleEmitter<Boolean> emitter;
    /**
     * Set by switchTaskStatus from whether the current user created the task.
     */
    private final boolean isCurrentUser;

    UnfinishedTaskDialog(Context context, Task task, SingleEmitter<Boolean> emitter, boolean isCurrentUser) {
        super(1);
        this.context = context;
        this.task = task;
        this.emitter = emitter;
        this.isCurrentUser = isCurrentUser;
    }

    /**
     * Only configures the builder given by AndroidDialogsKt.alert and returns Unit. The caller
     * shows the dialog.
     */
    @Override
    public Unit invoke(@NotNull AlertBuilder<? extends DialogInterface> builder) {
        builder.setMessage("此任务已完成,确定将其标记为未完成吗?");
        builder.positiveButton("标记为未完成", new Function1<DialogInterface, Unit>() {
            @Override
            public Unit invoke(@NotNull DialogInterface it) {
                TaskApi taskApi = TaskApi2.create();
                String taskId = task.getTaskId();
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                ISessionManager sessionManager = serviceLocator.getSessionManager();
                MXSession session = sessionManager.getCurrentSession();
                String myUserId = session.getMyUserId();
                // the creator restarts the whole task, a receiver only reopens their own part
                String status = (isCurrentUser ? UpdateTaskStatus.starting : UpdateTaskStatus.unfinished)
                        .name();
                // Sends item id 0, like the other direct status updates. Success toasts and emits
                // true.
                RxExtensionsKt.completableIoMain(taskApi.updateTaskStatus(new StatusReq(taskId, myUserId, status, 0)))
                        .subscribe(new Action() {
                            @Override
                            public final void run() {
                                ToastsKt.toast(context, (CharSequence) "任务已重启");
                                emitter.onSuccess(Boolean.valueOf(true));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                // Hands a failed request to the emitter, so the Single errors
                                // instead of completing.
                                emitter.onError(e);
                            }
                        });
                return Unit.INSTANCE;
            }
        });
        // Cancel answers false without contacting the server, meaning the status was left
        // unchanged.
        builder.negativeButton(android.R.string.cancel, new Function1<DialogInterface, Unit>() {
            @Override
            public Unit invoke(@NotNull DialogInterface it) {
                emitter.onSuccess(Boolean.valueOf(false));
                return Unit.INSTANCE;
            }
        });
        // Dismissing the alert without a button, for example with back, also emits false, so the
        // Single never waits on a closed dialog.
        builder.onCancelled(new Function1<DialogInterface, Unit>() {
            @Override
            public Unit invoke(@NotNull DialogInterface it) {
                emitter.onSuccess(Boolean.valueOf(false));
                return Unit.INSTANCE;
            }
        });
        return Unit.INSTANCE;
    }
}
