/*
 * Menu action that inserts a quote of the chosen event and message by passing both to the
 * MessageItemListener given at construction. It applies only to "m.text" and "m.alert" messages.
 */
package com.syvonix.finochatmessage.chat.action;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import com.syvonix.finochatmessage.R;

public final class QuoteAction extends MenuAction {

    private final int titleRes;

    private final MessageItemListener listener;

    public QuoteAction(@NotNull Event event, @NotNull Message message,
                       @NotNull MessageItemListener messageItemListener) {
        // The null checks run after super(event, message), so the superclass constructor sees the
        // arguments before a null one is rejected.
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(messageItemListener, "messageItemListener");
        
        listener = messageItemListener;
        titleRes = R.id.quote;
    }

    @Override
    public int getMenuItemId() {
        return titleRes;
    }

    @Override
    public boolean isSupportedType(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        return kotlin.collections.CollectionsKt.listOf(new String[]{"m.text", "m.alert"}).contains(type);
    }

    @Override
    public void execute() {
        listener.insertQuote(getEvent(), getMessage());
    }
}
