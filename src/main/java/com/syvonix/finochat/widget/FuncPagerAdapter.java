/*
 * Splits a flat list of function items into pages of eight for a ViewPager. Each page is a new
 * RecyclerView laid out as a four-column grid, so a full page shows two rows. Its
 * KeyboardFuncAdapter gets only that page's slice plus the shared click callback. Pages are added
 * to and removed from the container directly, and the page view itself serves as the key object.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FuncPagerAdapter extends PagerAdapter {

    private final List<FuncItem> items;
    /**
     * May be null. It is handed to each page's adapter, where a null callback makes clicks do
     * nothing.
     */
    private final kotlin.jvm.functions.Function1<FuncItem, kotlin.Unit> onItemClick;

    @Override
    @NotNull
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(container, "container");
        final Context context = container.getContext();
        RecyclerView recyclerView = new RecyclerView(context);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));

        // For 19 items, page 2 takes subList(16, min(24, 19)), which is items 16 to 18. The slice
        // is a view backed by items, not a copy.
        List<FuncItem> pageItems = this.items.subList(position * 8, Math.min((position + 1) * 8, this.items.size()));
        recyclerView.setAdapter(new KeyboardFuncAdapter(context, pageItems, this.onItemClick));

        View child = recyclerView;
        container.addView(child);
        return recyclerView;
    }

    @Override
    public int getCount() {
        // Rounds up, so 19 items give ceil(2.375) = 3 pages and an empty list gives 0.
        return (int) Math.ceil((double) this.items.size() / 8.0);
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(container, "container");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(object, "object");
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(object, "object");
        // Works because instantiateItem returns the same RecyclerView it added, so the key and the
        // page view are one object.
        return kotlin.jvm.internal.Intrinsics.areEqual(view, object);
    }

    public FuncPagerAdapter(@NotNull List<FuncItem> mItems,
                            @Nullable kotlin.jvm.functions.Function1<? super FuncItem, kotlin.Unit> onItemClick) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(mItems, "mItems");
        this.items = mItems;
        this.onItemClick = (kotlin.jvm.functions.Function1<FuncItem, kotlin.Unit>) onItemClick;
    }
}
