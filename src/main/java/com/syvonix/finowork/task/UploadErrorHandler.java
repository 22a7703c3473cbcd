/*
 * Logs an upload failure under the TaskCreateViewModel tag, passing the Throwable itself rather
 * than only its localized message; one eagerly created INSTANCE serves every upload subscription.
 */
package com.syvonix.finowork.task;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class UploadErrorHandler implements Consumer<Throwable> {
    public static final UploadErrorHandler INSTANCE;

    @Override
    public final void accept(Throwable it) {
        AppLogger.logger.logErrorWithThrowable("TaskCreateViewModel", "uploadFile", it);
    }

    static {
        UploadErrorHandler handler = new UploadErrorHandler();
        INSTANCE = handler;
    }
}
