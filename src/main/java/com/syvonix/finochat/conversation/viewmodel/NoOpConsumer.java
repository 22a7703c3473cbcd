/*
 * Success consumer that ignores the returned RoomId, so that rejectInvitation reacts only to
 * failures.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.model.contact.RoomId;

import io.reactivex.functions.Consumer;

public final class NoOpConsumer<T>
implements Consumer<RoomId> {
    public static final NoOpConsumer INSTANCE;

    static {
        NoOpConsumer noOpConsumer;
        INSTANCE = noOpConsumer = new NoOpConsumer();
    }

    @Override
    public final void accept(RoomId roomId) {
    }
}
