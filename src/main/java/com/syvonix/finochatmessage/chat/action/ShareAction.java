package com.syvonix.finochatmessage.chat.action;

import android.content.Intent;

import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardToExternalActivity;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * Menu entry that hands a text message (or a URL card) to the share-out screen, which sends it to
 * the WeChat, Weibo or QQ targets enabled in options.shareParams; not offered in encrypted or
 * secret rooms.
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
        Intent intent = new Intent(getActivity(), ForwardToExternalActivity.class)
                .putExtra("FORWARD_KEY_BASE_MODEL", new ForwardContent(ChatHelper.toJson(getMessage()), getEvent().roomId));
        getActivity().startActivity(intent);
    }
}
