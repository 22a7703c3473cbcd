/*
 * Message holder that shows the body of a text event in its R.id.text view, after the base class's
 * binding.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

public final class TextMessageViewHolder2 extends BaseMessageViewHolder {

    private final TextView textView;

    public TextMessageViewHolder2(@NotNull View itemView) {
        super(itemView);
        this.textView = (TextView) itemView.findViewById(R.id.text);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        // The event content is parsed into a Message. Only its body is displayed, and the
        // message's other fields are not shown.
        Message message = JsonUtils.toMessage(row.getEvent().getContent());
        Intrinsics.checkExpressionValueIsNotNull(message, "JsonUtils.toMessage(row.event.getContent())");
        TextView textView = this.textView;
        // Throws a Kotlin null-check exception if the layout had no R.id.text view.
        Intrinsics.checkExpressionValueIsNotNull(textView, "text");
        textView.setText(message.body);
    }
}
