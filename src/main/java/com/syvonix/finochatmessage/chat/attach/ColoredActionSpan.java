/*
 * A clickable span like ActionSpan, but drawn in a fixed color resource looked up through the
 * stored Context instead of in the link color. A tap runs the wrapped Action, and any exception it
 * throws, checked or not, propagates unchanged.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.syvonix.finochat.sdkcommon.R;

import io.reactivex.functions.Action;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColoredActionSpan extends ClickableSpan {

    final Action action;
    final Context context;

    ColoredActionSpan(final Action action, final Context context){
        this.action = action;
        this.context = context;
    }

    @Override
    public void onClick(@Nullable View view) {
        try {
            this.action.run();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
        Intrinsics.checkParameterIsNotNull(ds, "ds");
        ds.setUnderlineText(false);
        // The color is looked up again on every draw-state update, so the Context must stay usable
        // for as long as the span is shown.
        ds.setColor(ContextCompat.getColor(this.context, R.color.color_e44046));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
