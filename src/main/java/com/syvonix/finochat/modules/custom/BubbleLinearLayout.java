/*
 * A linear layout whose background and children are clipped to a speech-bubble outline held in a
 * BubbleConfig. onSizeChanged feeds the layout's size into the config. draw() clips to the
 * config's path, lets LinearLayout draw, and then paints the arrow on top. The arrow, corner and
 * border properties are plain pass-throughs to the config. A change listener added in the
 * constructor re-sends the current size and invalidates.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BubbleLinearLayout extends LinearLayout {
    /**
     * Single source of the bubble's shape and border settings, shared by draw() and every accessor
     * below.
     */
    private final BubbleConfig bubble;

    /**
     * Layout reports each new size here before drawing, so the config has the current bounds when
     * draw() fetches the clip path.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bubble.setSize(w, h);
    }

    @Override
    public void draw(@NotNull Canvas canvas) {
        // The clip is wrapped in save and restoreToCount so it affects only this layout's drawing.
        // Because super.draw also draws the children, they are clipped too, and the arrow drawn
        // afterwards lies above them.
        int saved = canvas.save();
        canvas.clipPath(bubble.getClipPath());
        super.draw(canvas);
        bubble.drawArrow(canvas);
        canvas.restoreToCount(saved);
    }

    @NotNull
    public ArrowPosition getArrowPosition() {
        return bubble.getArrowPosition();
    }

    public void setArrowPosition(@NotNull ArrowPosition arrowPosition) {
        bubble.setArrowPosition(arrowPosition);
    }

    public int getArrowHeight() {
        return bubble.getArrowHeight();
    }

    public void setArrowHeight(int arrowHeight) {
        bubble.setArrowHeight(arrowHeight);
    }

    public int getArrowWidth() {
        return bubble.getArrowWidth();
    }

    public void setArrowWidth(int arrowWidth) {
        bubble.setArrowWidth(arrowWidth);
    }

    public int getArrowMarginTop() {
        return bubble.getArrowMarginTop();
    }

    public void setArrowMarginTop(int arrowMarginTop) {
        bubble.setArrowMarginTop(arrowMarginTop);
    }

    public int getCornerRadius() {
        return bubble.getCornerRadius();
    }

    public void setCornerRadius(int radius) {
        bubble.setCornerRadius(radius);
    }

    public int getBorderColor() {
        return bubble.getBorderColor();
    }

    public void setBorderColor(int color) {
        bubble.setBorderColor(color);
    }

    public int getBorderWidth() {
        return bubble.getBorderWidth();
    }

    public void setBorderWidth(int width) {
        bubble.setBorderWidth(width);
    }

    /**
     * Mask 14 means bits 2, 4 and 8: null attrs, defStyleAttr 0 and a fresh BubbleConfig. The
     * two-argument form uses mask 12 and the three-argument form uses mask 8.
     */
    public BubbleLinearLayout(@NotNull Context context) {
        this(context, null, 0, null, 14, null);
    }

    public BubbleLinearLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, null, 12, null);
    }

    public BubbleLinearLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null, 8, null);
    }

    public BubbleLinearLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                              @NotNull BubbleConfig bubble) {
        super(context, attrs, defStyleAttr);
        // Without a background a view group skips draw(), and with it the clip and the arrow.
        setWillNotDraw(false);

        this.bubble = bubble;

        // Whenever the config reports a change, the layout's present width and height are set back
        // on it and invalidate() asks for a redraw.
        bubble.addOnChangeListener(new Function1<BubbleConfig, Unit>() {
            public final void applySize(@NotNull BubbleConfig config) {
                config.setSize(BubbleLinearLayout.this.getWidth(), BubbleLinearLayout.this.getHeight());
                BubbleLinearLayout.this.invalidate();
            }

            @Override
            public Unit invoke(BubbleConfig config) {
                applySize(config);
                return Unit.INSTANCE;
            }
        });
    }

    // Default-argument bridge: each set bit in mask replaces the matching argument with its default.
    public BubbleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, BubbleConfig bubble, int mask,
                              DefaultConstructorMarker marker) {
        // Each layout built without an explicit config receives a new BubbleConfig instance.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr,
                (mask & 8) != 0 ? new BubbleConfig(context, null, 2, null) : bubble);
    }
}
