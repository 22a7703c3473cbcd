/*
 * Error handler for the normal conversation load stream: accept casts its argument to Throwable
 * and logs its localized message at error level under the normal view model tag.
 */
package com.syvonix.finochat.conversation.viewmodel;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class NormalLoadErrorLogger<T> implements Consumer {

    public static final NormalLoadErrorLogger INSTANCE = new NormalLoadErrorLogger();

    public final void logError(Throwable it) {
        Log.e("NormalConversationsVM",
                "loadConversations : " + it.getLocalizedMessage());
    }

    NormalLoadErrorLogger() {
    }

    @Override
    public void accept(Object obj) {
        this.logError((Throwable) obj);
    }
}
