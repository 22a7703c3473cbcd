/*
 * Shows progress through the drawable level: onLevelChange maps the level to a start angle on the
 * shared ArcProgressShape and redraws, so level 0 draws a full shape and higher levels remove more
 * of it.
 */
package com.syvonix.finochat.modules.custom;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CircleProgressDrawable extends ShapeDrawable {
    private final ArcProgressShape arcShape;

    public CircleProgressDrawable() {
        // Mask 3 sets both bits, so color and cornerRadius both take their defaults.
        this(0, 0, 3, null);
    }

    public CircleProgressDrawable(int color, int cornerRadius) {
        arcShape = new ArcProgressShape(0.0f, cornerRadius);
        setShape(arcShape);
        Paint paint = getPaint();
        Intrinsics.checkExpressionValueIsNotNull(paint, "paint");
        paint.setColor(color);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Level runs 0 to 10000, so 2500 gives 2500 * 360 / 10000 = 90 degrees; integer division
        // drops fractions, and the largest product, 3600000, fits in an int.
        arcShape.setStartAngle((level * 360) / 10000);
        invalidateSelf();
        return true;
    }

    // Default-argument bridge: each set bit in mask replaces the matching argument with its default.
    public CircleProgressDrawable(int color, int cornerRadius, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 1275068416 : color, (mask & 2) != 0 ? 4 : cornerRadius);
    }
}
