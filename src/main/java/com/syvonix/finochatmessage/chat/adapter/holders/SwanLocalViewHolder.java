/*
 * Shows a local dispatch event as plain text. After the base holder binds, onBind parses the event
 * content as a Message and puts its body into the msg_swan_local view.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

public final class SwanLocalViewHolder extends BaseMessageViewHolder {


    private final TextView swanLocalText;
    public SwanLocalViewHolder(@NotNull View itemView) {
        super(itemView);
        TextView swanLocalText =  (TextView)itemView.findViewById(R.id.msg_swan_local);
        this.swanLocalText = swanLocalText;
    }


    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Message message = JsonUtils.toMessage(row.getEvent().getContent());
        // A null body passes null to setText, which TextView shows as empty text.
        swanLocalText.setText((CharSequence)message.body);
    }
}
