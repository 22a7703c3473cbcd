/*
 * Menu action that opens the notice-creation screen through ARouter, pre-filled from the chosen
 * message. It supports text, alert, file, video and image types. It is enabled only when the work
 * notice option is on, the message is not a media message carrying flag 2, and the room is either
 * not secret or allows forwarding. Text messages pass their body as "content", and media messages
 * pass the whole message as JSON under "message".
 */
package com.syvonix.finochatmessage.chat.action;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.repository.matrix.MessageExtensionsKt;
import com.syvonix.finochat.repository.matrix.MessageFlagsKt;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class NoticeAction extends MenuAction {

    private final int titleRes = R.id.notice;

    public NoticeAction(@NotNull Event event, @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    @Override
    public int getMenuItemId() {
        return titleRes;
    }

    @Override
    public boolean isSupportedType(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        return kotlin.collections.CollectionsKt.listOf(new String[]{"m.text", "m.alert", "m.file", "m.video", "m.image"}).contains(type);
    }

    @Override
    public boolean isEnabled() {
        FinoChatOption option = ServiceLocator.getInstance().getOptions();
        // Example: a media message with flag 2 in a non-secret room gives false even with notice
        // on. A secret room whose enable_forward is false also gives false.
        return option.work.notice
                && (!(getMessage() instanceof MediaMessage) || !MessageFlagsKt.hasFlag(getMessage(), 2))
                && (!getRoom().getState().is_secret || getRoom().getState().enable_forward);
    }

    @Override
    public void execute() {
        Postcard postcard = ARouter.getInstance().build("/finowork/noticeCreateActivity");
        if (MessageExtensionsKt.isTextMessage(getMessage())) {
            postcard.withString("content", getMessage().body);
        } else if (getMessage() instanceof MediaMessage) {
            postcard.withString("message", ChatHelper.toJson(getMessage()));
        }
        // Any other kind of message navigates with neither extra set.
        postcard.navigation(getActivity());
    }
}
