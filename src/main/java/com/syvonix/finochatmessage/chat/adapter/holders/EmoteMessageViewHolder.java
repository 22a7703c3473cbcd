/*
 * Shows an emote message as "* name body", taking the body from the event content and the name
 * from the room state.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

public final class EmoteMessageViewHolder extends CommonInfoViewHolder {

    private final TextView bodyView;

    public EmoteMessageViewHolder(@NotNull View itemView) {
        super(itemView);
        View body = this.itemView.findViewById(R.id.msg_body);
        Intrinsics.checkExpressionValueIsNotNull(body, "itemView.findViewById(R.id.msg_body)");
        this.bodyView = (TextView) body;
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        RoomState roomState = row.getRoomState();
        // The event content is parsed into a Message, and only its body is used.
        Message emoteMessage = JsonUtils.toMessage(event.getContent());
        Intrinsics.checkExpressionValueIsNotNull(emoteMessage, "JsonUtils.toMessage(event.getContent())");

        String displayName;
        // Without room state the raw sender ID stands in for the display name; otherwise the room
        // state resolves the member name.
        if (roomState == null) {
            displayName = event.getSender();
        } else {
            displayName = roomState.getMemberName(event.getSender());
        }

        // Example: display name "N" and body "waves" give "* N waves". A null body appears as the
        // text "null" through string concatenation.
        String textEmote = "* " + displayName + " " + emoteMessage.body;
        bodyView.setText(textEmote);
    }
}
