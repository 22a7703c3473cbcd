/*
 * Adds a fixed gap between items of a RecyclerView whose layout manager is a LinearLayoutManager,
 * along its orientation axis; other layout managers get no offsets. Each item gets the gap on its
 * start side except the first, whose start gap, like the last item's end gap, is optional.
 */
package com.syvonix.finochat.widget;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.reflect.KMutableProperty0;

import org.jetbrains.annotations.NotNull;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeStart;
    private boolean includeEnd;

    public SpacingDecoration(int spacing, boolean includeStart, boolean includeEnd) {

        this.spacing = spacing;
        this.includeStart = includeStart;
        this.includeEnd = includeEnd;
    }

    /**
     * Mask bit 2 forces includeStart to false and bit 4 forces includeEnd to false; spacing is
     * always taken as passed.
     */
    public SpacingDecoration(int spacing, boolean includeStart, boolean includeEnd,
                             int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(spacing, (i & 2) != 0 ? false : includeStart,
                (i & 4) != 0 ? false : includeEnd);
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent,
                  @NotNull RecyclerView.State state) {
        // Zero or negative spacing leaves outRect untouched.
        if (spacing <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        LinearLayoutManager manager =
                (LinearLayoutManager) (!(layoutManager instanceof LinearLayoutManager) ? null : layoutManager);

        if (manager != null) {
            MutablePropertyReference0 start;
            MutablePropertyReference0 end;
            // Vertical lists use top and bottom, horizontal ones left and right, so the rules
            // below need not know the orientation.
            if (manager.getOrientation() == LinearLayoutManager.VERTICAL) {
                start = new TopProperty(outRect);
                end = new BottomProperty(outRect);
            } else {
                start = new LeftProperty(outRect);
                end = new RightProperty(outRect);
            }
            Pair<KMutableProperty0, KMutableProperty0> pair = TuplesKt.to(start, end);

            KMutableProperty0 startSide = pair.getFirst();
            KMutableProperty0 endSide = pair.getSecond();

            int position = parent.getChildAdapterPosition(view);

            // Parsed as (includeStart && position < 1) || position >= 1: with spacing 8, position
            // 0 gets a start gap of 8 only if includeStart is set, while position 3 always gets 8.
            // A position of -1 is treated like the first item.
            if (includeStart && position < 1 || position >= 1) {
                startSide.set(spacing);
            }
            if (includeEnd) {
                RecyclerView.Adapter itemCount = parent.getAdapter();

                // Only the last adapter position gets the end gap, e.g. position 4 when there are
                // 5 items.
                if (position == itemCount.getItemCount() - 1) {
                    endSide.set(spacing);
                }
            }
        }
    }
}
