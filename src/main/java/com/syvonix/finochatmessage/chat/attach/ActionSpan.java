/*
 * Makes a span of text clickable. A tap runs the wrapped RxJava Action, and the text is drawn
 * without an underline in the paint's link color.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import io.reactivex.functions.Action;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionSpan extends ClickableSpan {

    final Action action;

    ActionSpan(final Action action) {
        this.action = action;
    }

    @Override
    public void onClick(@Nullable View view) {
        try {
            this.action.run();
        } catch (Throwable e) {
            // Action.run declares Throwable, so sneakyThrow rethrows checked exceptions unchanged
            // instead of wrapping them.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
        Intrinsics.checkParameterIsNotNull(ds, "ds");
        ds.setUnderlineText(false);
        ds.setColor(ds.linkColor);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
