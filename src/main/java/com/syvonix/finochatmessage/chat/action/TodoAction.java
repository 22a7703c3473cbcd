/*
 * Menu action that opens the to-do screen through ARouter for "m.text" and "m.alert" messages,
 * enabled only when the work to-do option is on. It passes the message body, event id, room id,
 * room display name and event sender as string extras.
 */
package com.syvonix.finochatmessage.chat.action;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class TodoAction extends MenuAction {

    private final int titleRes;

    public TodoAction(@NotNull Event event, @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");

        titleRes = R.id.todo;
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
    public boolean isEnabled() {
        return ServiceLocator.getInstance().getOptions().work.todo;
    }

    @Override
    public void execute() {
        // Unlike the task and notice actions, only the body is sent as "content", never a JSON
        // copy of the message. The display name comes from RoomHelper, using the activity, session
        // and room.
        ARouter.getInstance().build("/finowork/todoActivity")
                .withString("content", getMessage().body)
                .withString("eventId", getEvent().eventId)
                .withString("roomId", getRoom().getRoomId())
                .withString("roomName", RoomHelper.getRoomDisplayName(getActivity(), getSession(), getRoom()))
                .withString("sender", getEvent().sender)
                .navigation(getActivity());
    }
}
