package com.syvonix.finowork.todo;

import com.syvonix.finochat.util.AppLogger;

import d.g.b.Intrinsics;

import io.b.d.f;

/**
 * Logs a failed status update. Installed as a side effect on the Completable, so subscribers still
 * receive the error.
 */
final class FinishTodoErrorLogger<T> implements f {
    public static final FinishTodoErrorLogger INSTANCE = new FinishTodoErrorLogger();

    public final void logFinishError(Throwable th) {
        AppLogger.LogDelegate logDelegate = AppLogger.logger;
        Intrinsics.a(th, "it");
        logDelegate.logErrorWithThrowable("TodoListActivity", "finishTodo", th);
    }

    @Override
    public void accept(Object t) {
        logFinishError((Throwable) t);
    }
}
