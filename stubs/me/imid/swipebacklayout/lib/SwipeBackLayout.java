// Stand-in for SwipeBackLayout's SwipeBackLayout: only the members this project calls. Wraps an
// Activity's content; a drag that starts at the enabled edge slides the content, and a release
// past the threshold (or scrollToFinishActivity) slides it out and finishes the Activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_BOTTOM = 8;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.3f;
    private static final int EDGE_SIZE_DP = 20;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private boolean enable = true;
    private int edgeFlag = EDGE_LEFT;
    private boolean dragging;
    private boolean overThreshold;
    private float downX;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlag = edgeFlags;
    }

    /** Moves the Activity's content (the decor view's child) into this layout, in its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    /** Slides the content out and finishes the Activity. */
    public void scrollToFinishActivity() {
        notifyState(STATE_SETTLING, 1f);
        if (contentView != null) {
            contentView.setTranslationX(getWidth());
        }
        notifyState(STATE_IDLE, 1f);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable || contentView == null || (edgeFlag & EDGE_LEFT) == 0) {
            return super.onInterceptTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getX() <= EDGE_SIZE_DP * getResources().getDisplayMetrics().density) {
            dragging = true;
            overThreshold = false;
            downX = event.getX();
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onEdgeTouch(EDGE_LEFT);
            }
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dx = Math.max(0f, event.getX() - downX);
        float percent = getWidth() == 0 ? 0f : Math.min(1f, dx / getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(dx);
                notifyState(STATE_DRAGGING, percent);
                if (!overThreshold && percent >= DEFAULT_SCROLL_THRESHOLD) {
                    overThreshold = true;
                    for (SwipeListener listener : new ArrayList<>(listeners)) {
                        listener.onScrollOverThreshold();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && percent >= DEFAULT_SCROLL_THRESHOLD) {
                    scrollToFinishActivity();
                } else {
                    contentView.setTranslationX(0f);
                    notifyState(STATE_IDLE, 0f);
                }
                return true;
            default:
                return true;
        }
    }

    private void notifyState(int state, float percent) {
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onScrollStateChange(state, percent);
        }
    }
}
