package com.syvonix.finochatmessage.chat.action;

import android.widget.EditText;

import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * Menu entry that starts a reply to the sender of a message someone else sent: puts "@name " at
 * the start of the composer.
 */
public final class ReplyAction extends MenuAction {

    private final CommonInfoViewHolder holder;

    public ReplyAction(@NotNull Event event, @NotNull Message message, @NotNull CommonInfoViewHolder holder) {
        super(event, message);
        this.holder = holder;
    }

    @Override
    public int getMenuItemId() {
        return R.id.reply_message_chat;
    }

    @Override
    public boolean isEnabled() {
        return getActivity() instanceof InputFieldHolder && !getSession().getMyUserId().equals(getEvent().sender);
    }

    @Override
    public void execute() {
        EditText editText = ((InputFieldHolder) getActivity()).getEditText2();
        String mention = "@" + RoomHelper.getMemberName(getEvent().sender, getRoomState()) + " ";
        if (!editText.getText().toString().startsWith(mention)) {
            editText.getText().insert(0, mention);
        }
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
    }
}
