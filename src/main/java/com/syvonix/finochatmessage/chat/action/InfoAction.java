package com.syvonix.finochatmessage.chat.action;

import android.app.AlertDialog;
import android.text.format.DateFormat;

import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import java.util.Date;

/**
 * Menu entry that shows the details of the message: who sent it, when, its type and its event id.
 */
public final class InfoAction extends MenuAction {

    private final CommonInfoViewHolder holder;

    public InfoAction(@NotNull Event event, @NotNull Message message, @NotNull CommonInfoViewHolder holder) {
        super(event, message);
        this.holder = holder;
    }

    @Override
    public int getMenuItemId() {
        return R.id.info;
    }

    @Override
    public void execute() {
        Event event = getEvent();
        Date time = new Date(event.getOriginServerTs());
        String sender = RoomHelper.getMemberName(event.sender, getRoomState());
        String text = getActivity().getString(R.string.fc_message_info_chat,
                sender,
                DateFormat.getDateFormat(getActivity()).format(time) + " " + DateFormat.getTimeFormat(getActivity()).format(time),
                getMessage().msgtype != null ? getMessage().msgtype : event.getType(),
                event.eventId);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fc_message_info_title_chat)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
