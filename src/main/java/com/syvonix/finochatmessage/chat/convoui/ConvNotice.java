/*
 * Shows a dismissible notice banner with a message and a background color, then hides it after a
 * given number of seconds. show makes the view visible, fills in the text and background, and
 * hands off to hideAfter. The close icon also calls hideAfter, with a zero delay. Each call
 * removes the shared runnable before posting it again, so every new call resets the timer.
 */
package com.syvonix.finochatmessage.chat.convoui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConvNotice extends FrameLayout {

    // One shared instance so that a pending hide can be removed again
    private final Runnable hideRunnable = () -> ViewExtensionsKt.setVisible(this, false);

    public ConvNotice(@NotNull Context context) {
        this(context, null);
    }

    public ConvNotice(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvNotice(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_conv_notice, this);
        ImageView convNoticeClose = findViewById(R.id.convNoticeClose);
        convNoticeClose.setOnClickListener(v -> hideAfter(0));
    }

    public final void show(@NotNull String message, int durationInSec, int backgroundColor) {
        ViewExtensionsKt.setVisible(this, true);
        TextView convNoticeText = findViewById(R.id.convNoticeText);
        convNoticeText.setText(message);
        RelativeLayout convNoticeContainer = findViewById(R.id.convNoticeContainer);
        convNoticeContainer.setBackgroundColor(backgroundColor);
        hideAfter(durationInSec);
    }

    public final void hideAfter(int durationInSec) {
        // Cancelling first means a second show within the first notice's duration gets its own
        // full timer instead of being hidden early by the earlier post.
        removeCallbacks(hideRunnable);
        if (durationInSec == 0) {
            ViewExtensionsKt.setVisible(this, false);
        } else {
            // Seconds become milliseconds here, so a duration of 3 posts the hide 3000 ms later.
            postDelayed(hideRunnable, durationInSec * 1000);
        }
    }

}
