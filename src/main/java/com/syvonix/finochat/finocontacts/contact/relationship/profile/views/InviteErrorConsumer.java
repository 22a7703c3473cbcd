/*
 * Stateless RxJava error consumer, shared through INSTANCE, that logs a failed invite send with
 * its throwable under the FriendInfoActivityNew tag.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

final class InviteErrorConsumer<T> implements Consumer {
    public static final InviteErrorConsumer INSTANCE = new InviteErrorConsumer();

    public final void onInviteError(Throwable it) {
        AppLogger.LogDelegate logger = AppLogger.logger;
        String tag = "FriendInfoActivityNew";
        String message = "onClick_send_message_container invite sent failed.";
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        logger.logErrorWithThrowable(tag, message, it);
    }

    @Override
    public void accept(Object it) {
        this.onInviteError((Throwable) it);
    }
}
