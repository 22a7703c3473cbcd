/*
 * A single, stateless error consumer that logs the localized message under the ConversationsVM
 * tag; the refresh-event subscription uses it.
 */
package com.syvonix.finochat.conversation.viewmodel;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ErrorLogger<T>
implements Consumer<Throwable> {
    public static final ErrorLogger INSTANCE;

    static {
        ErrorLogger errorLogger;
        INSTANCE = errorLogger = new ErrorLogger();
    }

    @Override
    public void accept(Throwable it) {
        Log.e("ConversationsVM", " " + it.getLocalizedMessage());
    }
}
