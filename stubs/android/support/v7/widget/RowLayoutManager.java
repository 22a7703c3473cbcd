// Part of the Android Support Library stand-in (no counterpart there): the layout shared by the
// stand-in's LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager. Items go in rows
// of spanCount cells along the orientation; rows are bound and placed from an anchor position until
// the viewport is full, and the list is kept inside its ends (or stacked at the end).
package android.support.v7.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class RowLayoutManager extends RecyclerView.LayoutManager {
    static final int UNBOUNDED = Integer.MAX_VALUE / 4;

    int orientation = RecyclerView.VERTICAL;
    boolean reverseLayout;
    boolean stackFromEnd;
    private int anchorPosition;
    private int anchorOffset;
    private boolean anchorAtEnd;
    private boolean laidOut;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int pendingOffset;
    private int crossMode = MeasureSpec.EXACTLY;
    private int mainMode = MeasureSpec.EXACTLY;
    private boolean atStart = true;
    private boolean atEnd = true;
    private int contentExtent;
    private int contentCross;

    abstract int spanCount();

    int spanSize(int position) {
        return 1;
    }

    private static final class Row {
        final int index;
        final int first;
        final int end;
        final List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        int size;
        int leading;

        Row(int index, int first, int end) {
            this.index = index;
            this.first = first;
            this.end = end;
        }

        int trailing() {
            return leading + size;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    boolean canScrollFurther(int direction) {
        if (reverseLayout) {
            direction = -direction;
        }
        return direction > 0 ? !atEnd : !atStart;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    void scrollToPositionWithOffset(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        requestLayout();
    }

    @Override
    void onItemsInserted(int positionStart, int itemCount) {
        if (positionStart < anchorPosition || (positionStart == anchorPosition && anchorOffset < 0)) {
            anchorPosition += itemCount;
        }
    }

    @Override
    void onItemsRemoved(int positionStart, int itemCount) {
        if (positionStart + itemCount <= anchorPosition) {
            anchorPosition -= itemCount;
        } else if (positionStart <= anchorPosition) {
            anchorPosition = positionStart;
            anchorOffset = 0;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        crossMode = MeasureSpec.EXACTLY;
        mainMode = MeasureSpec.EXACTLY;
        fill(state, 0);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == RecyclerView.VERTICAL ? scrollBy(dy, state) : 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == RecyclerView.HORIZONTAL ? scrollBy(dx, state) : 0;
    }

    private int scrollBy(int delta, RecyclerView.State state) {
        int d = reverseLayout ? -delta : delta;
        anchorAtEnd = false;
        int shift = fill(state, d);
        int consumed = d - shift;
        return reverseLayout ? -consumed : consumed;
    }

    @Override
    void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        boolean vertical = orientation == RecyclerView.VERTICAL;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        RecyclerView rv = recyclerView;
        int mainPad = vertical ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
        int crossPad = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        mainMode = MeasureSpec.getMode(mainSpec);
        crossMode = MeasureSpec.getMode(crossSpec);
        int mainSize = MeasureSpec.getSize(mainSpec);
        int crossSize = MeasureSpec.getSize(crossSpec);
        if (mainMode == MeasureSpec.EXACTLY && crossMode == MeasureSpec.EXACTLY) {
            rv.setMeasured(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
            return;
        }
        int layoutMain = mainMode == MeasureSpec.UNSPECIFIED ? UNBOUNDED : mainSize;
        int layoutCross = crossMode == MeasureSpec.UNSPECIFIED ? UNBOUNDED : crossSize;
        layoutWidth = vertical ? layoutCross : layoutMain;
        layoutHeight = vertical ? layoutMain : layoutCross;
        fill(state, 0);
        int measuredMain = mainMode == MeasureSpec.EXACTLY ? mainSize
                : mainMode == MeasureSpec.AT_MOST ? Math.min(mainSize, contentExtent + mainPad) : contentExtent + mainPad;
        int measuredCross = crossMode == MeasureSpec.EXACTLY ? crossSize
                : crossMode == MeasureSpec.AT_MOST ? Math.min(crossSize, contentCross + crossPad) : contentCross + crossPad;
        rv.setMeasured(vertical ? measuredCross : measuredMain, vertical ? measuredMain : measuredCross);
        crossMode = MeasureSpec.EXACTLY;
        mainMode = MeasureSpec.EXACTLY;
    }

    /** Binds and places the rows that show; returns how far the rows were moved to stay in bounds. */
    private int fill(RecyclerView.State state, int scrollDelta) {
        RecyclerView rv = recyclerView;
        boolean vertical = orientation == RecyclerView.VERTICAL;
        int count = state.getItemCount();
        int mainExtent = vertical ? layoutHeight - rv.getPaddingTop() - rv.getPaddingBottom()
                : layoutWidth - rv.getPaddingLeft() - rv.getPaddingRight();
        boolean unbounded = (vertical ? layoutHeight : layoutWidth) >= UNBOUNDED / 2;

        List<RecyclerView.ViewHolder> old = new ArrayList<>(rv.attached);
        Set<RecyclerView.ViewHolder> wasAttached = new HashSet<>(old);
        Map<Integer, RecyclerView.ViewHolder> scrap = new HashMap<>();
        List<RecyclerView.ViewHolder> unused = new ArrayList<>();
        for (RecyclerView.ViewHolder holder : old) {
            int p = holder.position;
            if (holder.invalid || p == RecyclerView.NO_POSITION || p >= count || scrap.containsKey(p)
                    || holder.itemViewType != rv.adapter.getItemViewType(p)) {
                unused.add(holder);
            } else {
                scrap.put(p, holder);
            }
        }
        rv.detachAllForLayout();
        rv.attached.clear();

        LinkedList<Row> rows = new LinkedList<>();
        int shift = 0;
        if (count > 0) {
            List<Integer> starts = rowStarts(count);
            int lastRow = starts.size() - 1;
            if (pendingPosition != RecyclerView.NO_POSITION) {
                anchorPosition = pendingPosition;
                anchorOffset = pendingOffset;
                anchorAtEnd = false;
                pendingPosition = RecyclerView.NO_POSITION;
            } else if (!laidOut && stackFromEnd) {
                anchorAtEnd = true;
            }
            anchorPosition = Math.max(0, Math.min(anchorPosition, count - 1));
            if (unbounded) {
                rows.add(makeRow(0, starts, count, scrap));
            } else if (anchorAtEnd) {
                Row row = makeRow(lastRow, starts, count, scrap);
                row.leading = mainExtent - row.size;
                rows.add(row);
            } else {
                Row row = makeRow(rowOf(starts, anchorPosition), starts, count, scrap);
                row.leading = anchorOffset - scrollDelta;
                rows.add(row);
            }
            int extent = unbounded ? UNBOUNDED : mainExtent;
            fillForward(rows, extent, starts, count, scrap);
            fillBackward(rows, starts, count, scrap);
            if (rows.getLast().index == lastRow && rows.getLast().trailing() < extent && !unbounded) {
                int s = extent - rows.getLast().trailing();
                offset(rows, s);
                shift += s;
                fillBackward(rows, starts, count, scrap);
            }
            boolean allShown = rows.getFirst().index == 0 && rows.getLast().index == lastRow;
            if (rows.getFirst().index == 0 && rows.getFirst().leading > 0 && !(stackFromEnd && allShown)) {
                int s = -rows.getFirst().leading;
                offset(rows, s);
                shift += s;
                fillForward(rows, extent, starts, count, scrap);
            }
            while (rows.size() > 1 && rows.getFirst().trailing() <= 0) {
                unused.addAll(rows.removeFirst().holders);
            }
            while (rows.size() > 1 && rows.getLast().leading >= extent) {
                unused.addAll(rows.removeLast().holders);
            }
            Row head = rows.getFirst();
            Row tail = rows.getLast();
            atStart = head.index == 0 && head.leading >= 0;
            atEnd = tail.index == lastRow && tail.trailing() <= extent;
            contentExtent = 0;
            for (Row row : rows) {
                contentExtent += row.size;
            }
            if (!unbounded) {
                anchorPosition = head.first;
                anchorOffset = head.leading;
                anchorAtEnd = stackFromEnd && atEnd;
                laidOut = true;
            }
        } else {
            atStart = true;
            atEnd = true;
            contentExtent = 0;
        }

        contentCross = 0;
        for (Row row : rows) {
            place(row, mainExtent);
            for (RecyclerView.ViewHolder holder : row.holders) {
                holder.layoutPosition = holder.position;
                rv.attached.add(holder);
                rv.attachHolder(holder, wasAttached.contains(holder));
            }
        }
        unused.addAll(scrap.values());
        for (RecyclerView.ViewHolder holder : unused) {
            if (wasAttached.contains(holder)) {
                rv.removeDetachedHolder(holder);
            }
            rv.recycler.recycle(holder);
        }
        return shift;
    }

    private void fillForward(LinkedList<Row> rows, int extent, List<Integer> starts, int count,
                             Map<Integer, RecyclerView.ViewHolder> scrap) {
        while (rows.getLast().trailing() < extent && rows.getLast().index < starts.size() - 1) {
            Row row = makeRow(rows.getLast().index + 1, starts, count, scrap);
            row.leading = rows.getLast().trailing();
            rows.addLast(row);
        }
    }

    private void fillBackward(LinkedList<Row> rows, List<Integer> starts, int count,
                              Map<Integer, RecyclerView.ViewHolder> scrap) {
        while (rows.getFirst().leading > 0 && rows.getFirst().index > 0) {
            Row row = makeRow(rows.getFirst().index - 1, starts, count, scrap);
            row.leading = rows.getFirst().leading - row.size;
            rows.addFirst(row);
        }
    }

    private static void offset(List<Row> rows, int by) {
        for (Row row : rows) {
            row.leading += by;
        }
    }

    private List<Integer> rowStarts(int count) {
        List<Integer> starts = new ArrayList<>();
        int spans = Math.max(1, spanCount());
        int p = 0;
        while (p < count) {
            starts.add(p);
            int used = 0;
            while (p < count) {
                int size = Math.max(1, Math.min(spanSize(p), spans));
                if (used > 0 && used + size > spans) {
                    break;
                }
                used += size;
                p++;
                if (used >= spans) {
                    break;
                }
            }
        }
        return starts;
    }

    private static int rowOf(List<Integer> starts, int position) {
        int lo = 0;
        int hi = starts.size() - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (starts.get(mid) <= position) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    private Row makeRow(int index, List<Integer> starts, int count, Map<Integer, RecyclerView.ViewHolder> scrap) {
        RecyclerView rv = recyclerView;
        int end = index + 1 < starts.size() ? starts.get(index + 1) : count;
        Row row = new Row(index, starts.get(index), end);
        for (int p = row.first; p < end; p++) {
            RecyclerView.ViewHolder holder = scrap.remove(p);
            if (holder == null) {
                holder = rv.recycler.obtain(p);
            } else if (holder.needsUpdate) {
                rv.adapter.bindViewHolder(holder, p);
            }
            row.holders.add(holder);
            row.size = Math.max(row.size, measure(holder, p));
        }
        return row;
    }

    private int cellSize() {
        RecyclerView rv = recyclerView;
        int cross = orientation == RecyclerView.VERTICAL
                ? layoutWidth - rv.getPaddingLeft() - rv.getPaddingRight()
                : layoutHeight - rv.getPaddingTop() - rv.getPaddingBottom();
        return Math.max(0, cross) / Math.max(1, spanCount());
    }

    /** Measures an item and returns its extent along the orientation, decorations and margins included. */
    private int measure(RecyclerView.ViewHolder holder, int position) {
        RecyclerView rv = recyclerView;
        View view = holder.itemView;
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        Rect insets = new Rect();
        rv.getDecorInsets(view, insets);
        int span = Math.max(1, Math.min(spanSize(position), spanCount()));
        int cross = cellSize() * span;
        boolean crossBounded = crossMode != MeasureSpec.UNSPECIFIED;
        if (orientation == RecyclerView.VERTICAL) {
            int wSpec = childSpec(cross, crossBounded ? (spanCount() > 1 ? MeasureSpec.EXACTLY : crossMode) : MeasureSpec.UNSPECIFIED,
                    insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width, false);
            int hSpec = childSpec(layoutHeight - rv.getPaddingTop() - rv.getPaddingBottom(), mainMode,
                    insets.top + insets.bottom + lp.topMargin + lp.bottomMargin, lp.height, true);
            view.measure(wSpec, hSpec);
            contentCross = Math.max(contentCross, view.getMeasuredWidth() + insets.left + insets.right + lp.leftMargin + lp.rightMargin);
            return view.getMeasuredHeight() + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
        }
        int hSpec = childSpec(cross, crossBounded ? (spanCount() > 1 ? MeasureSpec.EXACTLY : crossMode) : MeasureSpec.UNSPECIFIED,
                insets.top + insets.bottom + lp.topMargin + lp.bottomMargin, lp.height, false);
        int wSpec = childSpec(layoutWidth - rv.getPaddingLeft() - rv.getPaddingRight(), mainMode,
                insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width, true);
        view.measure(wSpec, hSpec);
        contentCross = Math.max(contentCross, view.getMeasuredHeight() + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin);
        return view.getMeasuredWidth() + insets.left + insets.right + lp.leftMargin + lp.rightMargin;
    }

    private static int childSpec(int parentSize, int parentMode, int padding, int childDimension, boolean canScroll) {
        int size = Math.max(0, parentSize - padding);
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
            if (parentMode == MeasureSpec.AT_MOST || parentMode == MeasureSpec.EXACTLY) {
                return MeasureSpec.makeMeasureSpec(size, canScroll ? MeasureSpec.EXACTLY : parentMode);
            }
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        if (canScroll || parentMode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    private void place(Row row, int mainExtent) {
        RecyclerView rv = recyclerView;
        boolean vertical = orientation == RecyclerView.VERTICAL;
        int leading = reverseLayout ? mainExtent - row.trailing() : row.leading;
        int cell = cellSize();
        int spanIndex = 0;
        Rect insets = new Rect();
        for (RecyclerView.ViewHolder holder : row.holders) {
            View view = holder.itemView;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            rv.getDecorInsets(view, insets);
            int crossStart = spanIndex * cell;
            spanIndex += Math.max(1, Math.min(spanSize(holder.position), spanCount()));
            if (vertical) {
                int left = rv.getPaddingLeft() + crossStart + insets.left + lp.leftMargin;
                int top = rv.getPaddingTop() + leading + insets.top + lp.topMargin;
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            } else {
                int left = rv.getPaddingLeft() + leading + insets.left + lp.leftMargin;
                int top = rv.getPaddingTop() + crossStart + insets.top + lp.topMargin;
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            }
        }
    }

    /** Adapter positions of the laid-out items that show, in position order; completely = fully inside. */
    List<Integer> visiblePositions(boolean completely) {
        List<Integer> result = new ArrayList<>();
        RecyclerView rv = recyclerView;
        if (rv == null) {
            return result;
        }
        boolean vertical = orientation == RecyclerView.VERTICAL;
        int start = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int end = vertical ? rv.getHeight() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingRight();
        for (RecyclerView.ViewHolder holder : rv.attached) {
            View view = holder.itemView;
            int a = vertical ? view.getTop() : view.getLeft();
            int b = vertical ? view.getBottom() : view.getRight();
            boolean shows = completely ? a >= start && b <= end : b > start && a < end;
            if (shows) {
                result.add(holder.layoutPosition);
            }
        }
        result.sort(null);
        return result;
    }
}
