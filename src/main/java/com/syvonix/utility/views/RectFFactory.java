/*
 * Kotlin no-argument function singleton that returns a new RectF on each invoke;
 * CircleProgressView passes it to LazyKt.lazy for its arc bounds.
 */
package com.syvonix.utility.views;

import android.graphics.RectF;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class RectFFactory extends Lambda implements Function0 {
    public static final RectFFactory INSTANCE = new RectFFactory();

    @NotNull
    public final RectF createRectF() {
        return new RectF();
    }

    RectFFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return createRectF();
    }
}
