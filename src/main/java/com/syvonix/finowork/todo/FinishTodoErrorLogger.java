package com.syvonix.finowork.todo;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

final class FinishTodoErrorLogger<T> implements Consumer {
    public static final FinishTodoErrorLogger INSTANCE = new FinishTodoErrorLogger();

    public final void logFinishError(Throwable th) {
        AppLogger.LogDelegate logDelegate = AppLogger.logger;
        // Throws at once if a null throwable is handed in, before it reaches the logger.
        Intrinsics.checkExpressionValueIsNotNull(th, "it");
        logDelegate.logErrorWithThrowable("TodoListActivity", "finishTodo", th);
    }

    @Override
    public void accept(Object t) {
        logFinishError((Throwable) t);
    }
}
