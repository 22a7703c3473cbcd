/*
 * Error handler for the invite load stream: accept casts its argument to Throwable and writes the
 * localized message to the SDK Log at error level under the invited view model tag.
 */
package com.syvonix.finochat.conversation.viewmodel;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class InvitedLoadErrorLogger<T> implements Consumer {

    public static final InvitedLoadErrorLogger INSTANCE = new InvitedLoadErrorLogger();

    public final void logError(Throwable it) {
        Log.e("InvitedConversationsVM",
                "loadConversations : " + it.getLocalizedMessage());
    }

    InvitedLoadErrorLogger() {
    }

    @Override
    public void accept(Object obj) {
        this.logError((Throwable) obj);
    }
}
