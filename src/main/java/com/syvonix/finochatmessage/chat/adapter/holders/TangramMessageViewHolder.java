/*
 * Displays a Tangram-type message row in the common info layout, overriding the parent's bubble
 * setup with an empty method and parsing the event content as a Tangram message after the parent
 * bind.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.util.JsonUtils;

public final class TangramMessageViewHolder extends CommonInfoViewHolder {

    public TangramMessageViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    @Override
    protected void setMsgBubble(@NotNull MessageRow row) {
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        // The parsed message is not used here.
        JsonUtils.toTangramMessage(row.getEvent().getContent());
    }
}
