/*
 * Logs any Throwable it receives at error level under the tag "ListHolder", using its localized
 * message, and one shared instance serves as an RxJava error callback.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ErrorConsumer<T> implements Consumer<Throwable> {
    public static final ErrorConsumer INSTANCE;

    static {
        ErrorConsumer consumer = new ErrorConsumer();
        INSTANCE = consumer;
    }

    public final void logError(Throwable it) {
        Log.e("ListHolder", it.getLocalizedMessage());
    }

    @Override
    public void accept(Throwable throwable) {
        logError(throwable);
    }
}
