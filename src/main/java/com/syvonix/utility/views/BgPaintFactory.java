/*
 * Kotlin no-argument function singleton that returns a new Paint on each invoke;
 * CircleProgressView passes it to LazyKt.lazy for its background paint.
 */
package com.syvonix.utility.views;

import android.graphics.Paint;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class BgPaintFactory extends Lambda implements Function0 {
    public static final BgPaintFactory INSTANCE = new BgPaintFactory();

    @NotNull
    public final Paint createPaint() {
        return new Paint();
    }

    BgPaintFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return createPaint();
    }
}
