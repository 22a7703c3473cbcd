/*
 * Footer view for a conversation notice that inflates its layout and exposes a single text line
 * whose content and color callers set.
 */
package com.syvonix.finochatmessage.chat.convoui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;

public final class ConvoFooter extends RelativeLayout {
    public ConvoFooter(@NotNull Context context) {
        super(context);
        inflate(context, R.layout.view_convo_notice_footer, this);
        View view = findViewById(R.id.convo_footer_text);
        footerText = (TextView)view;
    }

    /**
     * Returns this so the text can be set while building the footer in one expression.
     */
    @NotNull
    public final ConvoFooter withText(@NotNull String str) {
        footerText.setText((CharSequence)str);
        return this;
    }

    /**
     * Color.parseColor throws on strings it cannot parse, so the error is logged and the previous
     * color stays.
     */
    public final void setTextColor(@NotNull String color) {
        String tag = "ConvoFooter";
        try {
            footerText.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            AppLogger.logError(tag, "setTextColor(" + color + ") -> " + e.getMessage());
        }
    }

    private TextView footerText;
}
