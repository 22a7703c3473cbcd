package com.syvonix.finochat.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Scroll listener that asks for the next page once the last visible item nears the end of the
 * list.
 */
public final class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager layoutManager;

    private kotlin.jvm.functions.Function3<? super Integer, ? super Integer, ? super RecyclerView, kotlin.Unit> onLoadMore;

    private boolean loading;

    private final int visibleThreshold;
    private int startingPageIndex;
    private int currentPage;

    private int previousTotal;

    private int lookAhead;
    private boolean autoLoadEnabled;
    private boolean enabled;

    public EndlessScrollListener(@NotNull RecyclerView.LayoutManager mLayoutManager,
                                 @NotNull kotlin.jvm.functions.Function3<? super Integer, ? super Integer, ? super RecyclerView, kotlin.Unit> onLoadMore,
                                 int visibleThreshold, int lookAhead) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(mLayoutManager, "mLayoutManager");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(onLoadMore, "onLoadMore");
        this.layoutManager = mLayoutManager;
        this.onLoadMore = onLoadMore;
        this.visibleThreshold = visibleThreshold;
        this.lookAhead = lookAhead;
        // Starts as loading so that the first items that arrive only record the total, without
        // paging.
        this.loading = true;
        this.autoLoadEnabled = true;
        this.enabled = true;
        // look-ahead counts rows, so scale it by the number of columns
        if (layoutManager instanceof GridLayoutManager) {
            this.lookAhead *= ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager){
            this.lookAhead *= ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
    }

    public /* synthetic */ EndlessScrollListener(RecyclerView.LayoutManager layoutManager,
                                                kotlin.jvm.functions.Function3 onLoadMore, int i, int i2, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Defaults when mask bits 4 and 8 are set: a threshold of 10 items and a look-ahead of 4.
        this(layoutManager, onLoadMore, (mask & 4) != 0 ? 10 : i, (mask & 8) != 0 ? 4 : i2);
    }

    /**
     * Returns to the starting page and waits for fresh data before the next page can load.
     */
    public final void reset() {
        this.currentPage = this.startingPageIndex;
        this.previousTotal = 0;
        this.loading = true;
        this.autoLoadEnabled = true;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final void setAutoLoadEnabled(boolean isAutoLoadEnabled) {
        this.autoLoadEnabled = isAutoLoadEnabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onScrolled(@NotNull RecyclerView view, int dx, int dy) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");

        if (!this.enabled) {
            return;
        }

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = 0;

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one last position per span; this takes the one the helper
            // picks, or 0 if there are none.
            Integer lastPos = kotlin.collections.ArraysKt.maxOrNull(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null));
            if (lastPos != null) {
                lastVisibleItem = lastPos;
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // If the total item count is zero and the previous isn't, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (this.loading && totalItemCount > previousTotal) {
            this.loading = false;
            this.previousTotal = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!this.autoLoadEnabled) {
            return;
        }

        // Example: with 50 items and a look-ahead of 4, paging starts once the last visible index
        // is 47 or more and above the threshold.
        if (!this.loading && lastVisibleItem > this.visibleThreshold && (lastVisibleItem + this.lookAhead) > totalItemCount) {
            this.currentPage++;
            onLoadMore.invoke(this.currentPage, totalItemCount, view);
            // Set after the callback so that further scroll events do not request the same page
            // again.
            this.loading = true;
        }
    }
}
