/*
 * Exposes the right edge of one Rect as a writable Kotlin property reference; SpacingDecoration
 * uses it as the end side in horizontal lists.
 */
package com.syvonix.finochat.widget;

import android.graphics.Rect;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.Nullable;

final class RightProperty extends MutablePropertyReference0 {
    RightProperty(Rect rect) {
        super(rect);
    }

    @Override
    @Nullable
    public Object get() {
        return ((Rect) receiver).right;
    }

    /**
     * Unboxes any Number to int, so callers may pass a boxed Integer; a null or non-Number value
     * throws.
     */
    @Override
    public void set(@Nullable Object value) {
        ((Rect) receiver).right = ((Number) value).intValue();
    }

    @Override
    public String getName() {
        return "right";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Rect.class);
    }

    /**
     * Getter descriptor reported by reflection along with getName and getOwner, describing an
     * int-returning getter.
     */
    @Override
    public String getSignature() {
        return "getRight()I";
    }
}
