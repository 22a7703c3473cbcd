/*
 * Error handler for the channel load stream: accept casts its argument to Throwable and logs the
 * localized message through AppLogger under the channel view model's tag.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class ChannelLoadErrorLogger<T> implements Consumer {

    public static final ChannelLoadErrorLogger INSTANCE = new ChannelLoadErrorLogger();

    public final void logError(Throwable it) {
        AppLogger.logError(
                "ChannelConversationsViewModel",
                "loadConversations : " + it.getLocalizedMessage());
    }

    ChannelLoadErrorLogger() {
    }

    @Override
    public void accept(Object obj) {
        this.logError((Throwable) obj);
    }
}
