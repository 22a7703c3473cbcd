// Stand-in for the Android Support Library's LinearLayoutManager: one item per row, vertical or
// horizontal, optionally reversed or stacked from the end.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.util.List;

public class LinearLayoutManager extends RowLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, VERTICAL, false);
    }

    @Override
    int spanCount() {
        return 1;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        this.orientation = orientation;
        requestLayout();
    }

    public boolean getReverseLayout() {
        return reverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
        requestLayout();
    }

    public boolean getStackFromEnd() {
        return stackFromEnd;
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        this.stackFromEnd = stackFromEnd;
        requestLayout();
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
    }

    public int findFirstVisibleItemPosition() {
        List<Integer> visible = visiblePositions(false);
        return visible.isEmpty() ? RecyclerView.NO_POSITION : visible.get(0);
    }

    public int findLastVisibleItemPosition() {
        List<Integer> visible = visiblePositions(false);
        return visible.isEmpty() ? RecyclerView.NO_POSITION : visible.get(visible.size() - 1);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        List<Integer> visible = visiblePositions(true);
        return visible.isEmpty() ? RecyclerView.NO_POSITION : visible.get(0);
    }

    public int findLastCompletelyVisibleItemPosition() {
        List<Integer> visible = visiblePositions(true);
        return visible.isEmpty() ? RecyclerView.NO_POSITION : visible.get(visible.size() - 1);
    }

    /** The direction (-1 or 1 along the orientation) from the first shown item to targetPosition. */
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        int firstChildPos = getPosition(getChildAt(0));
        int direction = targetPosition < firstChildPos != reverseLayout ? -1 : 1;
        return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }
}
