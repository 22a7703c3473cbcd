package com.syvonix.finochatmessage.chat.action;

import android.content.Intent;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;

/**
 * Menu entry that hands the text of a message (or the link of a URL card) to other apps through
 * the system share sheet; not offered in encrypted or secret rooms.
 */
public final class ShareAction extends MenuAction {

    public ShareAction(@NotNull Event event, @NotNull Message message) {
        super(event, message);
    }

    @Override
    public int getMenuItemId() {
        return R.id.share;
    }

    @Override
    public boolean isSupportedType(@NotNull String type) {
        return Message.MSGTYPE_TEXT.equals(type) || "m.url".equals(type);
    }

    @Override
    public boolean isEnabled() {
        return getRoom() != null && !getRoom().isEncrypted()
                && !(getRoomState() != null && getRoomState().is_secret);
    }

    @Override
    public void execute() {
        String text = getMessage() instanceof UrlMessage && ((UrlMessage) getMessage()).info != null
                ? ((UrlMessage) getMessage()).info.url : getMessage().body;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        getActivity().startActivity(Intent.createChooser(intent, getActivity().getString(R.string.fc_message_share_chat)));
    }
}
