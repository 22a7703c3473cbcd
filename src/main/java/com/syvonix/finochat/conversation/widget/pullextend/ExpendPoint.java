/*
 * Draws a gray progress indicator whose shape follows percent, centered in the view. Up to the
 * halfway point one dot grows from nothing to full size. Past it, that dot shrinks to half size
 * while two half-size dots slide out left and right by up to maxDist. setPercent is the driver,
 * and it redraws only when the value changes.
 */
package com.syvonix.finochat.conversation.widget.pullextend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ExpendPoint extends View {

    Paint paint;

    float percent;
    float maxRadius = 15.0F;
    float maxDist = 60.0F;

    public ExpendPoint(Context context) {
        this(context, null);
    }

    public ExpendPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpendPoint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#9b9b9b"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius tracks the view height on every draw, so a 30 px tall view gives 15 whatever
        // was stored before.
        maxRadius = getHeight() / 2.0F;

        float x = getWidth() / 2.0F;
        float y = getHeight() / 2.0F;

        float cx;
        float cy;
        float radius;

        // Up to half way a single dot grows; after that it shrinks while two side dots move apart.
        if (percent <= 0.5F) {
            paint.setAlpha(255);
            cx = x;
            cy = y;
            // Radius scales linearly, so with maxRadius 15 a percent of 0.25 gives 7.5, and the
            // dot reaches 15 at 0.5.
            radius = maxRadius * 2 * percent;
        } else {

            // Maps percent 0.5..1 onto 0..1. For example, 0.75 gives v = 0.5, a center radius of
            // 0.75·maxRadius and side dots at ±maxDist/2.
            float v = (percent - 0.5F) / 0.5F;

            canvas.drawCircle(x, y, maxRadius - (maxRadius / 2) * v, paint);
            canvas.drawCircle(x - maxDist * v, y, maxRadius / 2, paint);

            cx = x + maxDist * v;
            cy = y;
            radius = maxRadius / 2;
        }
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public void setMaxDist(float dist) {
        this.maxDist = dist;
    }

    public void setMaxRadius(int radius) {
        this.maxRadius = radius;
    }

    public void setPercent(float percent) {
        // Equal values skip invalidate(), so repeated calls with the same percent cause no redraw.
        if (percent != this.percent) {
            this.percent = percent;
            invalidate();
        }
    }
}
