/*
 * Extends the AppCompat seek bar to paint a fixed drawable at each step position after the normal
 * bar is drawn. The drawable is read once from the tickMarkFixed styled attribute during
 * construction. On every frame onDraw paints the base bar, then the tick pass reads max, progress,
 * padding, thumb size and thumb offset afresh to place the ticks.
 */
package com.syvonix.finochat.mine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.syvonix.finochat.mine.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomSeekBar extends AppCompatSeekBar {

    /**
     * Null when the attribute is absent, in which case no ticks are drawn.
     */
    private Drawable tickMark;

    public CustomSeekBar(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so both attrs and defStyleAttr take their defaults in the
        // masked constructor.
        this(context, null, 0, 6, null);
    }

    public CustomSeekBar(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 keeps the given attrs and defaults only the style attribute.
        this(context, attrs, 0, 4, null);
    }

    public CustomSeekBar(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        readTickMarkAttributes(attrs, defStyleAttr);

    }


    private void readTickMarkAttributes(AttributeSet attrs, int defStyleAttr) {
        // With defStyleRes 0, only the theme style named by defStyleAttr supplies fallback values;
        // the finally block recycles the array even if reading throws.
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, defStyleAttr, 0);

        try {
            this.tickMark = typedArray.getDrawable(R.styleable.CustomSeekBar_tickMarkFixed);
        } finally {
            typedArray.recycle();
        }

    }

    // Draws a tick mark at every step of the bar except the current progress.
    private void drawFixedTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            int max = this.getMax();
            // Stays 1 when the drawable reports a negative intrinsic height.
            int halfTickHeight = 1;
            // With max of 0 or 1 no ticks are drawn at all.
            if (max > 1) {
                Drawable widthSource = this.tickMark;
                if (widthSource == null) {
                    Intrinsics.throwNpe();
                }
                int tickWidth = widthSource.getIntrinsicWidth();

                Drawable heightSource = this.tickMark;
                if (heightSource == null) {
                    Intrinsics.throwNpe();
                }
                int tickHeight = heightSource.getIntrinsicHeight();

                Drawable thumb = this.getThumb();
                Intrinsics.checkExpressionValueIsNotNull(thumb, "thumb");
                int halfThumbWidth = thumb.getIntrinsicWidth() / 2;

                int halfTickWidth;
                // A negative intrinsic width falls back to a half-width of 1, giving a
                // 2-pixel-wide tick.
                if (tickWidth >= 0) {
                    halfTickWidth = tickWidth / 2;
                } else {
                    halfTickWidth = 1;
                }
                if (tickHeight >= 0) {
                    halfTickHeight = tickHeight / 2;
                }

                Drawable boundsTarget = this.tickMark;
                if (boundsTarget == null) {
                    Intrinsics.throwNpe();
                }

                // Bounds centred on the origin make each draw land centred on the current
                // translated point.
                boundsTarget.setBounds(-halfTickWidth, -halfTickHeight, halfTickWidth, halfTickHeight);
                // Span the thumb centre can travel. Example: width 500, padding 20 each side,
                // thumbOffset 10, thumb width 30 gives 500-40+20-30 = 450; with max 9, spacing is
                // 50.
                int trackWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() + this.getThumbOffset() * 2 - halfThumbWidth * 2;
                float spacing = (float) trackWidth / max;
                int saveCount = canvas.save();
                // Moves the origin to the thumb centre at progress 0, vertically at the view's
                // middle.
                canvas.translate((float) (this.getPaddingLeft() - this.getThumbOffset() + halfThumbWidth), (float) (this.getHeight() / 2));
                int step = 0;
                // Visits steps 0 through max inclusive, advancing by spacing after each, so max+1
                // positions are covered.
                if (max >= 0) {
                    while (true) {
                        if (step != this.getProgress()) {
                            Drawable drawTarget = this.tickMark;
                            if (drawTarget == null) {
                                Intrinsics.throwNpe();
                            }

                            drawTarget.draw(canvas);
                        }

                        canvas.translate(spacing, 0.0F);
                        if (step == max) {
                            break;
                        }

                        ++step;
                    }
                }

                // Undoes the accumulated translations so later drawing is unaffected.
                canvas.restoreToCount(saveCount);
            }
        }

    }

    /**
     * Bit 2 replaces attrs with null; bit 4 replaces defStyleAttr with the AppCompat seekBarStyle
     * attribute.
     */
    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs,
                (mask & 4) != 0 ? android.support.v7.appcompat.R.attr.seekBarStyle : defStyleAttr);
    }

    @Override
    protected synchronized void onDraw( @org.jetbrains.annotations.NotNull Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        // Base drawing comes first so the ticks are painted over the track and thumb.
        super.onDraw(canvas);
        this.drawFixedTickMarks(canvas);
    }
}
