package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Outline of a chat bubble for the Bubble* views: a rounded body with a small triangular arrow on
 * the left or right side. The views clip their drawing to {@link #getClipPath()} and then call
 * {@link #drawArrow(Canvas)}, which strokes the outline with the border colour. Every setter
 * tells the change listeners, which re-apply the size and redraw.
 */
public final class BubbleConfig {
    private final List<Function1<BubbleConfig, ?>> listeners = new ArrayList<>();
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private ArrowPosition arrowPosition = ArrowPosition.LEFT;
    private int arrowHeight;
    private int arrowWidth;
    private int arrowMarginTop;
    private int cornerRadius;
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth;

    public BubbleConfig(@NotNull Context context, @Nullable AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        this.arrowWidth = (int) (8 * density);
        this.arrowHeight = (int) (12 * density);
        this.arrowMarginTop = (int) (12 * density);
        this.cornerRadius = (int) (6 * density);
        this.borderPaint.setStyle(Paint.Style.STROKE);
    }

    // Default-argument bridge: bit 2 of mask leaves attrs out.
    public BubbleConfig(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    public void addOnChangeListener(@NotNull Function1<BubbleConfig, ?> listener) {
        listeners.add(listener);
    }

    private void changed() {
        for (Function1<BubbleConfig, ?> listener : new ArrayList<>(listeners)) {
            listener.invoke(this);
        }
    }

    /** Rebuilds the outline for a view of the given size. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        clipPath.reset();
        if (width <= 0 || height <= 0) {
            return;
        }
        boolean left = arrowPosition == ArrowPosition.LEFT;
        float bodyLeft = left ? arrowWidth : 0;
        float bodyRight = left ? width : width - arrowWidth;
        clipPath.addRoundRect(new RectF(bodyLeft, 0, bodyRight, height), cornerRadius, cornerRadius, Path.Direction.CW);
        float top = Math.min(arrowMarginTop, Math.max(0, height - arrowHeight));
        Path arrow = new Path();
        if (left) {
            arrow.moveTo(bodyLeft, top);
            arrow.lineTo(0, top + arrowHeight / 2f);
            arrow.lineTo(bodyLeft, top + arrowHeight);
        } else {
            arrow.moveTo(bodyRight, top);
            arrow.lineTo(width, top + arrowHeight / 2f);
            arrow.lineTo(bodyRight, top + arrowHeight);
        }
        arrow.close();
        clipPath.op(arrow, Path.Op.UNION);
    }

    @NotNull
    public Path getClipPath() {
        return clipPath;
    }

    /** Strokes the bubble outline, arrow included, when a border width is set. */
    public void drawArrow(@NotNull Canvas canvas) {
        if (borderWidth <= 0) {
            return;
        }
        borderPaint.setColor(borderColor);
        // The outline is also the clip, so only the inner half of the stroke shows.
        borderPaint.setStrokeWidth(borderWidth * 2f);
        canvas.drawPath(clipPath, borderPaint);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @NotNull
    public ArrowPosition getArrowPosition() {
        return arrowPosition;
    }

    public void setArrowPosition(@NotNull ArrowPosition arrowPosition) {
        this.arrowPosition = arrowPosition;
        changed();
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    public void setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        changed();
    }

    public int getArrowWidth() {
        return arrowWidth;
    }

    public void setArrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
        changed();
    }

    public int getArrowMarginTop() {
        return arrowMarginTop;
    }

    public void setArrowMarginTop(int arrowMarginTop) {
        this.arrowMarginTop = arrowMarginTop;
        changed();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        changed();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        changed();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        changed();
    }
}
