/*
 * Menu action that resends a message event. It is enabled only when the event reports canBeResent,
 * and running it passes the event to the injected MessageSender's resendEvent.
 */
package com.syvonix.finochatmessage.chat.action;

import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class ResendAction extends MenuAction {

    private final int titleRes;

    private final MessageSender messageSendService;

    public ResendAction(@NotNull Event event, @NotNull MessageSender messageSendService,
                        @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(messageSendService, "messageSendService");
        Intrinsics.checkParameterIsNotNull(message, "message");
        
        this.messageSendService = messageSendService;
        titleRes = R.id.resend_message;
    }

    @Override
    public int getMenuItemId() {
        return titleRes;
    }

    @Override
    public boolean isEnabled() {
        // Depends only on the event's own state, not on the message.
        return getEvent().canBeResent();
    }

    @Override
    public void execute() {
        // Only the event is handed over; the message passed to the constructor plays no part here.
        messageSendService.resendEvent(getEvent());
    }
}
