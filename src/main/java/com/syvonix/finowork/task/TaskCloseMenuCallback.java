/*
 * Handles the choice made in the bottom sheet that asks a task's creator whether to close a task
 * that still has unfinished receivers. Items 0 and 1 send a request that sets the task to closed
 * under the current user's id. The shared Single emitter then gets true once the request succeeds,
 * or the error if it fails. Any other item resolves the emitter with false and sends no request.
 */
package com.syvonix.finowork.task;

import android.content.Context;
import android.view.MenuItem;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApi2;
import com.syvonix.finowork.model.StatusReq;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.UpdateTaskStatus;
import com.kennyc.bottomsheet.BottomSheet;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

final class TaskCloseMenuCallback extends Lambda<Unit> implements Function3<BottomSheet, MenuItem, Object, Unit> {

    private final Context context;
    private final SingleEmitter<Boolean> emitter;
    private final Task task;

    TaskCloseMenuCallback(Context context, SingleEmitter<Boolean> emitter, Task task) {
        super(3);
        this.context = context;
        this.emitter = emitter;
        this.task = task;
    }

    @Override
    public Unit invoke(@NotNull BottomSheet sheet, @NotNull MenuItem item, @Nullable Object tag) {
        // Both close items take one path and differ only in the item id carried in the StatusReq.
        switch (item.getItemId()) {
            case 0:
            case 1: {
                TaskApi taskApi = TaskApi2.create();
                String taskId = task.getTaskId();
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                ISessionManager sessionManager = serviceLocator.getSessionManager();
                MXSession session = sessionManager.getCurrentSession();
                String myUserId = session.getMyUserId();
                String status = UpdateTaskStatus.closed.name();
                // the chosen item id is sent along: 1 also notifies the receivers who haven't finished
                int itemId = item.getItemId();
                // On success the user sees a toast and the emitter gets true. A failure goes
                // straight to the emitter, so whoever subscribed to switchTaskStatus receives that
                // throwable.
                RxExtensionsKt.completableIoMain(taskApi.updateTaskStatus(new StatusReq(taskId, myUserId, status, itemId)))
                        .subscribe(new Action() {
                            @Override
                            public final void run() {
                                ToastsKt.toast(context, (CharSequence) "任务已关闭");
                                emitter.onSuccess(Boolean.valueOf(true));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                emitter.onError(e);
                            }
                        });
                break;
            }
            default:
                // Covers the cancel item, which switchTaskStatus adds with id -1, and any unknown
                // id. The Single still ends, with false.
                emitter.onSuccess(Boolean.valueOf(false));
                break;
        }
        return Unit.INSTANCE;
    }
}
