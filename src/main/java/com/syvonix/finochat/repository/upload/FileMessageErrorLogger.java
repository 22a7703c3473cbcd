/*
 * Logs the localized message of each error it receives under the "FileUploader" tag. FileUploader
 * uses INSTANCE to catch failures while it finishes a completed plain file upload on the main
 * thread.
 */
package com.syvonix.finochat.repository.upload;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class FileMessageErrorLogger implements Consumer<Throwable> {
    static final FileMessageErrorLogger INSTANCE = new FileMessageErrorLogger();

    @Override
    public final void accept(Throwable it) {
        logError(it);
    }

    public final void logError(Throwable it) {
        Log.e("FileUploader", it.getLocalizedMessage());
    }
}
