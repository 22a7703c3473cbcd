/*
 * Clickable span for the redial prompts in call rows. A tap runs the stored Action, and the span
 * is drawn in link color without an underline.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Action;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RedialClickableSpan extends ClickableSpan {
     final Action action;

    RedialClickableSpan(Action action) {
        this.action = action;
    }

    @Override
    public void onClick(@Nullable View widget) {
        try {
            action.run();
        } catch (Throwable throwable) {
            // sneakyThrow never returns. The throw keyword only satisfies the compiler, and
            // whatever the action threw leaves onClick unchanged.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
        Intrinsics.checkParameterIsNotNull(ds, "ds");
        ds.setUnderlineText(false);
        ds.setColor(ds.linkColor);
    }

    // Rethrows the action's checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no conversion or check happens.
        throw (T) thrown;
    }
}
