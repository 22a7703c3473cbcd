package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import org.jetbrains.annotations.NotNull;

/**
 * Chat bubble shape for BubbleDrawable: a rounded body filled with the fill colour, an arrow on
 * the left or right side, and an optional stroke around both.
 */
public final class BubbleShape extends Shape {
    public enum ArrowSide {
        LEFT,
        RIGHT
    }

    private final Context context;
    private final ArrowSide arrowSide;
    private int fillColor;
    private int strokeColor;
    private final int strokeWidth;
    private final float arrowWidth;
    private final float arrowHeight;
    private final float arrowMarginTop;
    private final float cornerRadius;
    private final Path path = new Path();

    public BubbleShape(@NotNull Context context, @NotNull ArrowSide arrowSide, int fillColor, int strokeColor, int strokeWidth) {
        this.context = context;
        this.arrowSide = arrowSide;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        float density = context.getResources().getDisplayMetrics().density;
        // The arrow is as wide as the extra padding BubbleDrawable adds on its side.
        this.arrowWidth = 8 * density;
        this.arrowHeight = 12 * density;
        this.arrowMarginTop = 12 * density;
        this.cornerRadius = 6 * density;
    }

    @NotNull
    public ArrowSide getArrowSide() {
        return arrowSide;
    }

    public void setColor(int color) {
        this.fillColor = color;
    }

    @NotNull
    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

        public BubbleShape copy() {
        BubbleShape copy = new BubbleShape(context, arrowSide, fillColor, strokeColor, strokeWidth);
        copy.resize(getWidth(), getHeight());
        return copy;
    }

    @Override
    protected void onResize(float width, float height) {
        path.reset();
        float half = strokeWidth / 2f;
        boolean left = arrowSide == ArrowSide.LEFT;
        float bodyLeft = (left ? arrowWidth : 0) + half;
        float bodyRight = (left ? width : width - arrowWidth) - half;
        path.addRoundRect(new RectF(bodyLeft, half, bodyRight, height - half), cornerRadius, cornerRadius, Path.Direction.CW);
        float top = Math.min(arrowMarginTop, Math.max(0, height - arrowHeight));
        Path arrow = new Path();
        if (left) {
            arrow.moveTo(bodyLeft, top);
            arrow.lineTo(half, top + arrowHeight / 2f);
            arrow.lineTo(bodyLeft, top + arrowHeight);
        } else {
            arrow.moveTo(bodyRight, top);
            arrow.lineTo(width - half, top + arrowHeight / 2f);
            arrow.lineTo(bodyRight, top + arrowHeight);
        }
        arrow.close();
        path.op(arrow, Path.Op.UNION);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
    }
}
