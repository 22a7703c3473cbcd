/*
 * Exposes the bottom edge of one Rect as a writable Kotlin property reference, so a generic
 * start/end handle can read or set it; SpacingDecoration uses it as the end side in vertical
 * lists.
 */
package com.syvonix.finochat.widget;

import android.graphics.Rect;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.Nullable;

final class BottomProperty extends MutablePropertyReference0 {
    BottomProperty(Rect rect) {
        super(rect);
    }

    @Override
    @Nullable
    public Object get() {
        return ((Rect) receiver).bottom;
    }

    /**
     * Unboxes any Number to int; a null or non-Number value throws.
     */
    @Override
    public void set(@Nullable Object value) {
        ((Rect) receiver).bottom = ((Number) value).intValue();
    }

    @Override
    public String getName() {
        return "bottom";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Rect.class);
    }

    @Override
    public String getSignature() {
        return "getBottom()I";
    }
}
