package com.syvonix.finochatmessage.chat.action;

import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * Menu entry for an event that is still waiting unsent in the room (never handed to the server):
 * sends it now.
 */
public final class SendAction extends MenuAction {

    private final MessageSender messageSendService;

    public SendAction(@NotNull Event event, @NotNull MessageSender messageSendService, @NotNull Message message) {
        super(event, message);
        this.messageSendService = messageSendService;
    }

    @Override
    public int getMenuItemId() {
        return R.id.send;
    }

    @Override
    public boolean isEnabled() {
        return getEvent().isUnsent();
    }

    @Override
    public void execute() {
        messageSendService.sendEvent(getEvent(), null);
    }
}
