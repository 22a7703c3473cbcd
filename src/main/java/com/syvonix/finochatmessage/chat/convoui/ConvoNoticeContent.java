/*
 * Body of a conversation notice, built by appending one inflated key-value row for each
 * addKeyValue call. Any null argument leaves the matching part of that row at its layout defaults,
 * and an unparseable color leaves that text's color unchanged.
 */
package com.syvonix.finochatmessage.chat.convoui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConvoNoticeContent extends LinearLayout {
    public ConvoNoticeContent(@NotNull Context context) {
        super(context);
    }

    public final void addKeyValue(@Nullable String key, @Nullable String value, @Nullable String keyColor, @Nullable String valueColor) {
        // The row is inflated without a parent and attached by addView at the end, so each row
        // lands after any earlier ones.
        View item = inflate(getContext(), R.layout.item_convo_notice_content_kv, null);
        TextView keyText = item.findViewById(R.id.convo_notice_content_key);
        TextView valueText = item.findViewById(R.id.convo_notice_content_value);
        if (key != null) {
            // Keys are cut to their first four characters and given a full-width colon, so
            // "Amount" shows as "Amou：", while shorter keys stay whole.
            keyText.setText(StringsKt.take(key, 4) + "\uff1a");
        }
        if (value != null) {
            valueText.setText(value);
        }
        if (keyColor != null) {
            try {
                keyText.setTextColor(Color.parseColor(keyColor));
            } catch (Exception ex) {
                // invalid color strings are ignored
            }
        }
        if (valueColor != null) {
            try {
                valueText.setTextColor(Color.parseColor(valueColor));
            } catch (Exception ex) {
                // invalid color strings are ignored
            }
        }
        super.addView(item);
    }
}
