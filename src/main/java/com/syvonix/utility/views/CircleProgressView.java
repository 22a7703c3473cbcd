/*
 * Draws a ring-shaped progress indicator: a background arc across sweepAngle, a progress arc
 * across the filled fraction of it, and the percentage as centered text. Colors, angles, bar width
 * and text size come from XML attributes read once in the constructor, which also configures the
 * three lazily created paints. onMeasure fixes a square size and the arc rectangle. setProgress
 * and setPercentage update the fraction and request a redraw through postInvalidate, which may be
 * called off the UI thread.
 */
package com.syvonix.utility.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.syvonix.utility.R;
import com.syvonix.utility.utils.ClipboardUtils;
import com.syvonix.utility.utils.ViewDimens;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

public final class CircleProgressView extends View {

    /**
     * Property references for the four lazy delegates, indexed in the order bgPaint,
     * progressPaint, textPaint, rectF that the getters use.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CircleProgressView.class), "bgPaint", "getBgPaint()Landroid/graphics/Paint;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CircleProgressView.class), "progressPaint", "getProgressPaint()Landroid/graphics/Paint;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CircleProgressView.class), "textPaint", "getTextPaint()Landroid/graphics/Paint;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CircleProgressView.class), "rectF", "getRectF()Landroid/graphics/RectF;"))};

    private float progress;
    private float max;
    private int progressColor;
    private int bgColor;
    private float startAngle;
    private final Lazy bgPaint$delegate = LazyKt.lazy(BgPaintFactory.INSTANCE);
    private final Lazy progressPaint$delegate = LazyKt.lazy(ProgressPaintFactory.INSTANCE);
    private final Lazy textPaint$delegate = LazyKt.lazy(TextPaintFactory.INSTANCE);
    private final Lazy rectF$delegate = LazyKt.lazy(RectFFactory.INSTANCE);
    private float sweepAngle;
    private float progressSweep;
    private float percentage;
    private float barWidth;
    private float textSize;
    private int defaultSize;
    private float textBaseline;

    public CircleProgressView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        // These defaults are overwritten by initAttributes, which reads each value from the
        // attributes or its own fallback.
        progressColor = -1;
        sweepAngle = (float) 360;
        textSize = ViewDimens.spToPx(this, 14.0F);
        initAttributes(context, attrs);
    }

    /**
     * Respect measure spec
     *
     * @param preferred    the wrapping size that views prefer to be at its best
     * @param measureSpec  given by onMeasure
     * @return          should use the returning size
     * */
    private int measureDimension(int preferred, int measureSpec) {
        int result = preferred;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the given size, AT_MOST caps the preferred size, and UNSPECIFIED keeps it.
        // Example: preferred 135 with AT_MOST 100 gives 100.
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(preferred, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
        }
        return result;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);

        progressColor = ta.getColor(R.styleable.CircleProgressView_progressColor, 0xffffffff);
        bgColor = ta.getColor(R.styleable.CircleProgressView_bgColor, 0xff888888);

        // Degrees as Canvas.drawArc takes them, with 0 at the three o'clock position and growing
        // clockwise.
        startAngle = ta.getFloat(R.styleable.CircleProgressView_startAngle, 0);
        sweepAngle = ta.getFloat(R.styleable.CircleProgressView_sweepAngle, 360);

        barWidth = ta.getDimension(R.styleable.CircleProgressView_barWidth, ViewDimens.dpToPx(this, 10));

        textSize = ta.getDimension(R.styleable.CircleProgressView_textSize, ViewDimens.spToPx(this, 14));

        ta.recycle();

        // Wrap size used when a measure spec does not fix the size.
        defaultSize = (int) ClipboardUtils.dpToPx(context, 45F);

        Paint bgPaint = getBgPaint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true); // 抗锯齿
        bgPaint.setStrokeWidth(barWidth);

        Paint progressPaint = getProgressPaint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(barWidth);

        Paint textPaint = getTextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(progressColor);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(ViewDimens.dpToPx(this, 1));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics = getTextPaint().getFontMetrics();
        // Offset from the vertical center to the baseline that centers the text. Example: top -40
        // and bottom 10 give 25 - 10 = 15, so the baseline sits 15 px below center.
        textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    /**
     * Each getter returns one instance per view, created by its factory on first access and reused
     * after.
     */
    private final Paint getBgPaint() {
        Lazy delegate = this.bgPaint$delegate;
        KProperty property = $$delegatedProperties[0];
        return (Paint) delegate.getValue();
    }

    private final Paint getProgressPaint() {
        Lazy delegate = this.progressPaint$delegate;
        KProperty property = $$delegatedProperties[1];
        return (Paint) delegate.getValue();
    }

    private final RectF getRectF() {
        Lazy delegate = this.rectF$delegate;
        KProperty property = $$delegatedProperties[3];
        return (RectF) delegate.getValue();
    }

    private final Paint getTextPaint() {
        Lazy delegate = this.textPaint$delegate;
        KProperty property = $$delegatedProperties[2];
        return (Paint) delegate.getValue();
    }

    public final float getMax() {
        return this.max;
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        // Both arcs share the start angle; the progress arc is drawn over the full-sweep
        // background.
        canvas.drawArc(this.getRectF(), this.startAngle, this.sweepAngle, false, this.getBgPaint());
        canvas.drawArc(this.getRectF(), this.startAngle, this.progressSweep, false, this.getProgressPaint());
        float x = (float) (this.getMeasuredWidth() / 2);
        float y = (float) (this.getMeasuredHeight() / 2) + this.textBaseline;
        // The percentage is truncated, so 0.999 shows 99%.
        canvas.drawText((int) (this.percentage * 100) + "%", x, y, this.getTextPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is square, sized by the smaller of the two measured dimensions.
        int width = Math.min(measureDimension(defaultSize, widthMeasureSpec), measureDimension(defaultSize, heightMeasureSpec));
        this.setMeasuredDimension(width, width);
        float size = (float) width;
        // The rectangle is inset by half the bar width so the stroke, centered on the arc path,
        // stays inside the view. Example: 120 px with bar 10 gives 5 to 115. Below two bar widths
        // the rectangle keeps its earlier value, empty at first.
        if (size >= this.barWidth * (float) 2) {
            this.getRectF().set(this.barWidth / (float) 2, this.barWidth / (float) 2,
                    size - this.barWidth / (float) 2, size - this.barWidth / (float) 2);
        }
    }


    public final void setMax(float value) {
        this.max = value;
        Log.d("test", "setMax max : " + value);
    }

    /**
     * Takes a fraction, not a percent: 0.25 with a 360 degree sweep gives a 90 degree arc and the
     * text 25%.
     */
    public final void setPercentage(float percentage) {
        this.percentage = percentage;
        this.progressSweep = this.sweepAngle * percentage;
        this.postInvalidate();
    }

    public final void setProgress(float value) {
        this.progress = value;
        Log.d("test", "setProgress progress : " + value);
        // max is 0 until setMax is called, and then this float division gives infinity or NaN
        // instead of a fraction. Example: value 30 with max 120 gives 0.25.
        this.percentage = value / this.max;
        this.progressSweep = this.sweepAngle * this.percentage;
        this.postInvalidate();
    }
}
