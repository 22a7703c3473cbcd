// Stand-in for the Android Support Library's LinearSmoothScroller: only the members this project calls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/** Smooth scroller for linear layouts: speed of 25 ms per inch, capped by the subclass if it likes. */
public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    private static final float MILLISECONDS_PER_INCH = 25f;
    private final float millisPerPx;

    public LinearSmoothScroller(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        millisPerPx = MILLISECONDS_PER_INCH / metrics.densityDpi;
    }

    /** Time in ms to scroll dx pixels. */
    protected int calculateTimeForScrolling(int dx) {
        return (int) Math.ceil(Math.abs(dx) * millisPerPx);
    }

    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }
}
