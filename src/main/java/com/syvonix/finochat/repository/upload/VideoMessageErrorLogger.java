/*
 * Logs the localized message of each error it receives under the "FileUploader" tag. FileUploader
 * uses INSTANCE for failures while finishing a completed video content upload.
 */
package com.syvonix.finochat.repository.upload;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class VideoMessageErrorLogger implements Consumer<Throwable> {
    static final VideoMessageErrorLogger INSTANCE = new VideoMessageErrorLogger();

    @Override
    public final void accept(Throwable it) {
        logError(it);
    }

    public final void logError(Throwable it) {
        Log.e("FileUploader", it.getLocalizedMessage());
    }
}
