/*
 * Stateless RxJava consumer, shared through INSTANCE, that logs a verbose line when an invite is
 * sent; the RoomId it receives is cast but otherwise ignored.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import com.syvonix.finochat.model.contact.RoomId;
import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class InviteSentConsumer<T> implements Consumer {
    public static final InviteSentConsumer INSTANCE = new InviteSentConsumer();

    public final void onInviteSent(RoomId it) {
        AppLogger.logger.logVerbose("FriendInfoActivityNew", "onClick_send_message_container invite sent successful.");
    }

    @Override
    public void accept(Object it) {
        this.onInviteSent((RoomId) it);
    }
}
