// Stand-in for the Android Support Library's StaggeredGridLayoutManager: items in spanCount lanes,
// laid out row by row (rows are as tall as their tallest item rather than staggered).
package android.support.v7.widget;

import java.util.List;

public class StaggeredGridLayoutManager extends RowLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int spanCount;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = spanCount;
        this.orientation = orientation;
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    int spanCount() {
        return spanCount;
    }

    public int[] findFirstVisibleItemPositions(int[] into) {
        return lanePositions(into, true);
    }

    public int[] findLastVisibleItemPositions(int[] into) {
        return lanePositions(into, false);
    }

    private int[] lanePositions(int[] into, boolean first) {
        if (into == null) {
            into = new int[spanCount];
        } else if (into.length < spanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + spanCount + ", array size:" + into.length);
        }
        java.util.Arrays.fill(into, RecyclerView.NO_POSITION);
        List<Integer> visible = visiblePositions(false);
        for (int position : visible) {
            int lane = position % spanCount;
            if (!first || into[lane] == RecyclerView.NO_POSITION) {
                into[lane] = position;
            }
        }
        return into;
    }
}
