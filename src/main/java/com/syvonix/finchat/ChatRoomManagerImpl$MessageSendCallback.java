package com.syvonix.finchat;

import com.syvonix.finochat.repository.message.MessageSender;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;

/**
 * Delegates every callback to the default behaviour, so sending through it gives the caller no
 * per-message feedback.
 */
public final class ChatRoomManagerImpl$MessageSendCallback implements MessageSender.SendCallback {
    ChatRoomManagerImpl$MessageSendCallback() {
    }

    @Override
    public int getMaxWidth() {
        // Size limits come from the defaults rather than from any view.
        return MessageSender.SendCallback.DefaultImpls.getMaxWidth(this);
    }

    @Override
    public void onEventDeleted(@NotNull String eventId) {
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        MessageSender.SendCallback.DefaultImpls.onEventDeleted(this, eventId);
    }

    @Override
    public void onMessageAdded(@NotNull MessageRow messageRow) {
        Intrinsics.checkParameterIsNotNull(messageRow, "messageRow");
        MessageSender.SendCallback.DefaultImpls.onMessageAdded(this, messageRow);
    }

    @Override
    public void onEventUpdated(@NotNull Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        MessageSender.SendCallback.DefaultImpls.onEventUpdated(this, event);
    }

    @Override
    public void onEventFailed(@NotNull Event event, @NotNull String code, @NotNull String error) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(code, "code");
        Intrinsics.checkParameterIsNotNull(error, "error");
        MessageSender.SendCallback.DefaultImpls.onEventFailed(this, event, code, error);
    }

    @Override
    public int getMaxHeight() {
        return MessageSender.SendCallback.DefaultImpls.getMaxHeight(this);
    }

    @Override
    public void onRowChanged(@Nullable MessageRow row) {
        MessageSender.SendCallback.DefaultImpls.onRowChanged(this, row);
    }
}
