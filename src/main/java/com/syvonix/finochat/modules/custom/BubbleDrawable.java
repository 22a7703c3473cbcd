/*
 * A shape drawable that paints a BubbleShape and pads its content more on the arrow's side, so a
 * view using it as background keeps its content off the arrow.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

public final class BubbleDrawable extends ShapeDrawable {
    public BubbleDrawable(@NotNull Context context, @NotNull BubbleShape shape) {
        super((Shape)shape);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(shape, "shape");
        // Every side gets 10dp and the arrow side gets 18dp. A RIGHT arrow therefore gives left
        // 10dp and right 18dp, and any other side gives the reverse.
        int padding = DimensionsKt.dip(context, 10);
        // The side carrying the arrow gets extra padding.
        int left = shape.getArrowSide() == BubbleShape.ArrowSide.RIGHT?padding:DimensionsKt.dip(context, 8) + padding;
        int right = shape.getArrowSide() == BubbleShape.ArrowSide.RIGHT?DimensionsKt.dip(context, 8) + padding:padding;
        this.setPadding(left, padding, right, padding);
    }
}
