package com.syvonix.finochat.widget;

import android.graphics.Rect;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the top edge of one Rect as a writable Kotlin property reference; SpacingDecoration uses
 * it as the start side in vertical lists.
 */
final class TopProperty extends MutablePropertyReference0 {
    TopProperty(Rect rect) {
        super(rect);
    }

    @Override
    @Nullable
    public Object get() {
        return ((Rect) receiver).top;
    }

    /**
     * Unboxes any Number to int, so callers may pass a boxed Integer; a null or non-Number value
     * throws.
     */
    @Override
    public void set(@Nullable Object value) {
        ((Rect) receiver).top = ((Number) value).intValue();
    }

    @Override
    public String getName() {
        return "top";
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
        return "getTop()I";
    }
}
