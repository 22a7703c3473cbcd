/*
 * Draws a pie-shaped progress wedge clipped to a rounded rectangle. onResize rebuilds the clip
 * path from the shape's rect and enlarges the arc bounds so the wedge reaches past every corner.
 * draw then clips, rotates the canvas by -90 degrees about the centre so angle 0 points up, and
 * sweeps from startAngle to 360. Raising startAngle through setStartAngle shrinks the wedge,
 * leaving an empty sector that grows clockwise from the top.
 */
package com.syvonix.finochat.modules.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RectShape;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ArcProgressShape extends RectShape {
    private final Path clipPath;
    private float cornerRadius;
    private final RectF arcBounds;
    private float startAngle;

    public ArcProgressShape(float startAngle, float cornerRadius) {
        this.startAngle = startAngle;
        this.cornerRadius = cornerRadius;
        this.clipPath = new Path();
        this.arcBounds = new RectF();
    }

    public final void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull Paint paint) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        Intrinsics.checkParameterIsNotNull(paint, "paint");
        // save and restore keep the clip and the rotation from leaking into later drawing on the
        // same canvas.
        canvas.save();
        canvas.clipPath(this.clipPath);
        canvas.rotate(-90.0f, this.arcBounds.centerX(), this.arcBounds.centerY());
        canvas.drawArc(this.arcBounds, this.startAngle, 360.0f - this.startAngle, true, paint);
        canvas.restore();
    }

    @Override
    protected void onResize(float width, float height) {
        super.onResize(width, height);
        this.clipPath.reset();
        this.clipPath.addRoundRect(rect(), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        this.arcBounds.set(rect());
        // sqrt is the full diagonal: for a 100x100 rect it is about 141.4, so overflow is 141.4 -
        // 50 = 91.4, and the negative inset grows the bounds by 91.4 on each side, well past the
        // corners, so the clip alone decides the visible outline.
        double sqrt = 2.0d * Math.sqrt((Math.pow((double) (rect().width() / 2.0f), 2.0d) + Math.pow((double) (rect().height() / 2.0f), 2.0d)));
        RectF bounds = this.arcBounds;
        double overflow = sqrt - ((double) (rect().width() / 2.0f));
        float insetX = 0.0f - ((float) overflow);
        overflow = sqrt - ((double) (rect().width() / 2.0f));
        bounds.inset(insetX, 0.0f - ((float) overflow));
    }
}
