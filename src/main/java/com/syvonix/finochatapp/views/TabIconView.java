/*
 * Draws a tab icon as two stacked bitmaps that cross-fade. The normal bitmap is drawn untinted at
 * alpha 255 - selectedAlpha, and the selected bitmap is drawn on top, tinted with the theme color,
 * at selectedAlpha. setIcons must be called first; until then only the image view's own content is
 * drawn. setOffset maps 0 to fully selected and 1 to fully normal.
 */
package com.syvonix.finochatapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.syvonix.finchat.amac.R;
import com.syvonix.utility.utils.ResourceKt;

public class TabIconView extends AppCompatImageView {

    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    private Paint paint;
    private Rect normalRect;
    private Rect selectedRect;
    /**
     * Starts at 0, so a fresh icon shows only the normal bitmap.
     */
    private int selectedAlpha = 0;
    /**
     * SRC_IN replaces the selected bitmap's colors with the theme's TP_color_normal color while
     * keeping its transparency.
     */
    private ColorFilter tintFilter = new PorterDuffColorFilter(
            ResourceKt.attrColor(getContext(), R.attr.TP_color_normal),
            PorterDuff.Mode.SRC_IN);

    public TabIconView(Context context) {
        super(context);
    }

    public TabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    public final void setOffset(float offset) {
        // For example, offset 0.5 gives (int)(0.5 * 255) = 127.
        final int alpha = (int) ((1 - offset) * 255);
        setSelectedAlpha(alpha);
    }

    public final void setSelectedAlpha(int alpha) {
        selectedAlpha = alpha;
        invalidate();
    }

    /**
     * Both bitmaps are scaled into the same iconWidth by iconHeight box at the top-left corner.
     * Creating the paint is what turns drawing on in onDraw.
     */
    public final void setIcons(int normalIconId, int selectedIconId, int iconWidth, int iconHeight) {
        normalBitmap = loadBitmap(normalIconId);
        selectedBitmap = loadBitmap(selectedIconId);
        normalRect = new Rect(0, 0, iconWidth, iconHeight);
        selectedRect = new Rect(0, 0, iconWidth, iconHeight);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null paint means setIcons has not run, so there are no bitmaps to draw yet.
        if (paint == null) {
            return;
        }

        paint.setAntiAlias(true);
        paint.setDither(true);

        //draw normal icon
        paint.setAlpha(255 - selectedAlpha);
        // The shared paint keeps the tint from the previous frame's selected draw, so it is
        // cleared here.
        paint.setColorFilter(null);
        canvas.drawBitmap(normalBitmap, null, normalRect, paint);

        //draw selected icon
        paint.setAlpha(selectedAlpha);
        paint.setColorFilter(tintFilter);
        canvas.drawBitmap(selectedBitmap, null, selectedRect, paint);
    }
}
