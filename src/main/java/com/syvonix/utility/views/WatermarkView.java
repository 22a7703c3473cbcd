package com.syvonix.utility.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent overlay that tiles a watermark text (and a smaller description line under it)
 * across the view, turned by -30 degrees, in the text colour set.
 */
public class WatermarkView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String watermark = "";
    private String description = "";

    public WatermarkView(Context context) {
        this(context, null);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x26000000);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark == null ? "" : watermark;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (watermark.isEmpty() && description.isEmpty()) {
            return;
        }
        float textSize = paint.getTextSize();
        float stepX = Math.max(paint.measureText(watermark), paint.measureText(description)) + textSize * 4;
        float stepY = textSize * 6;
        int saved = canvas.save();
        canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
        int diagonal = (int) Math.hypot(getWidth(), getHeight());
        for (float y = -diagonal / 2f; y < getHeight() + diagonal / 2f; y += stepY) {
            for (float x = -diagonal / 2f; x < getWidth() + diagonal / 2f; x += stepX) {
                canvas.drawText(watermark, x, y, paint);
                if (!description.isEmpty()) {
                    canvas.drawText(description, x, y + textSize * 1.4f, paint);
                }
            }
        }
        canvas.restoreToCount(saved);
    }
}
