/*
 * Clickable text span that passes taps to a supplied callback and lets the caller choose whether
 * the linked text is underlined.
 */
package com.syvonix.finochat.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UnderlineClickableSpan extends ClickableSpan {

    final Function1<? super View, Unit> click;

    final boolean underline;

    UnderlineClickableSpan(Function1<? super View, Unit> click, boolean underline) {
        this.click = click;
        this.underline = underline;
    }

    @Override
    public void onClick(@NotNull View p0) {
        click.invoke(p0);
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
        // The base call applies the link colour and an underline; the next line then overrides
        // only the underline.
        super.updateDrawState(ds);
        ds.setUnderlineText(underline);
    }
}
