/*
 * Logs the localized message of each error it receives under the "FileUploader" tag. FileUploader
 * passes INSTANCE as the error handler for its send-error toast.
 */
package com.syvonix.finochat.repository.upload;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ErrorLogger implements Consumer<Throwable> {
    static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Throwable it) {
        logError(it);
    }

    public final void logError(Throwable it) {
        Log.e("FileUploader", it.getLocalizedMessage());
    }
}
