/*
 * Shows a horizontally paged set of portrait cards with left and right arrow buttons. setUp
 * inflates the layout, wires the arrow clicks to step the pager and installs a
 * PortraitPagerAdapter. It also keeps the arrows' enabled states in step with the selected page.
 * setPortraits turns each Portrait into a PortraitView2 card, hands the cards to the adapter and
 * resets the arrows for the first page. Child views are found through findCachedView, which
 * memoises findViewById results in a map.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.portraitview.model.Portrait;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pager of portrait cards with left/right arrow buttons.
 */
public final class PortraitView extends FrameLayout {

    public static final Companion Companion = new Companion(null);

    /**
     * Set once in setUp during construction. Reads go through requireAdapter, which throws if
     * it is still null.
     */
    private PortraitPagerAdapter adapter;
    /**
     * Maps a view id to the view found for it; findCachedView creates it on first use.
     */
    private HashMap viewCache;

    public PortraitView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");

        setUp();
    }

    // Default-arguments constructor: mask bit 2 drops attrs, bit 4 drops defStyleAttr
    public PortraitView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void setUp() {
        // Inflating must come first, because every findCachedView call below looks up children of
        // this layout.
        inflate(getContext(), R.layout.view_portrait_pager, this);
        RxView.clicks((ImageView) findCachedView(R.id.ivLeft)).subscribe((Consumer<Object>) (new Consumer<Object>() {
            @Override
            public final void accept(@Nullable Object it) {
                PortraitView.this.showPreviousPage();
            }
        }));

        RxView.clicks((ImageView) findCachedView(R.id.ivRight)).subscribe((Consumer<Object>) (new Consumer<Object>() {
            @Override
            public final void accept(@Nullable Object it) {
                PortraitView.this.showNextPage();
            }
        }));


        // With no items yet, both arrows start disabled.
        this.updateArrowStates(0, 0);

        adapter = new PortraitView.PortraitPagerAdapter();

        AutoHeightViewPager viewPager = ((AutoHeightViewPager) this.findCachedView(R.id.viewPager));
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
        viewPager.setAdapter((PagerAdapter) adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int it) {
                // Each page change, whether from a swipe or an arrow click, recomputes the arrows
                // from the adapter's current count and the newly selected index.
                PortraitView.this.updateArrowStates(PortraitView.requireAdapter(PortraitView.this).getCount(), it);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Enables the left arrow only when a previous page exists and the right arrow only when a next
     * page exists; the two toggles wrap setEnabled on each arrow. Fewer than two items disables
     * both. Example: with 3 items, position 0 gives left off and right on, 1 gives both on, and 2
     * gives left on and right off.
     */
    private final void updateArrowStates(int itemsCount, int position) {
        Function1 leftArrowToggle = null;
        Function1 rightArrowToggle = null;

        leftArrowToggle = (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
                this.setEnabled(((Boolean)value).booleanValue());
                return Unit.INSTANCE;
            }

            public final void setEnabled(boolean enabled) {
                ImageView ivLeft = (ImageView) PortraitView.this.findCachedView(R.id.ivLeft);
                Intrinsics.checkExpressionValueIsNotNull(ivLeft, "ivLeft");
                ivLeft.setEnabled(enabled);
            }
        });
        rightArrowToggle = (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
                this.setEnabled(((Boolean)value).booleanValue());
                return Unit.INSTANCE;
            }

            public final void setEnabled(boolean enabled) {
                ImageView ivRight = (ImageView) PortraitView.this.findCachedView(R.id.ivRight);
                Intrinsics.checkExpressionValueIsNotNull(ivRight, "ivRight");
                ivRight.setEnabled(enabled);
            }
        });

        if (itemsCount >= 2) {
            if (position == 0) {
                leftArrowToggle.invoke(false);
                rightArrowToggle.invoke(true);
                return;
            }

            // The last page enables left, then falls through to the final line, which disables
            // right.
            if (position == itemsCount - 1) {
                leftArrowToggle.invoke(true);
            } else {
                leftArrowToggle.invoke(true);
                rightArrowToggle.invoke(true);
                return;
            }
        } else {
            // With zero or one item, left is disabled here and right by the final line.
            leftArrowToggle.invoke(false);
        }

        rightArrowToggle.invoke(false);
    }

    private final void showPreviousPage() {
        AutoHeightViewPager viewPager = (AutoHeightViewPager) this.findCachedView(R.id.viewPager);
        int previousItem = viewPager.getCurrentItem() - 1;
        // On page 0 this value is -1, so the click does nothing.
        if (previousItem > -1) {
            ((AutoHeightViewPager) this.findCachedView(R.id.viewPager)).setCurrentItem(previousItem, true);
        }
    }

    private final void showNextPage() {
        AutoHeightViewPager viewPager = (AutoHeightViewPager) this.findCachedView(R.id.viewPager);
        int nextItem = viewPager.getCurrentItem() + 1;
        // On the last page the next index equals the count, so the click does nothing.
        if (nextItem < PortraitView.requireAdapter(this).getCount()) {
            ((AutoHeightViewPager) this.findCachedView(R.id.viewPager)).setCurrentItem(nextItem, true);
        }
    }

    /**
     * Replaces all pages with one PortraitView2 per portrait, in list order, and returns this for
     * chaining. A null or empty list leaves the current pages and arrows untouched.
     */
    @NotNull
    public final PortraitView setPortraits(@Nullable ArrayList<? extends Portrait> portraits) {
        if (portraits != null && !portraits.isEmpty()) {
            PortraitPagerAdapter adapter = this.adapter;
            PortraitPagerAdapter pagerAdapter = adapter;
            // The field is set in setUp, so this branch runs only if it was never set, and
            // requireAdapter then throws.
            if (adapter == null) {
                pagerAdapter = PortraitView.requireAdapter(this);
            }

            Iterable portraitItems = (Iterable)portraits;
            // The initial capacity is the list's size, because an ArrayList is a Collection.
            Collection portraitViews = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(portraitItems, 10)));
            Iterator iterator = portraitItems.iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                Portrait portrait = (Portrait) item;
                Context context = this.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                // Mask 6 has bits 2 and 4 set, so the card is built with null attrs and
                // defStyleAttr 0.
                PortraitView2 portraitView = (new PortraitView2(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null)).setPortrait(portrait);
                portraitViews.add(portraitView);
            }

            pagerAdapter.setItems((List) portraitViews);
            // The arrows are reset for position 0 using the new item count.
            this.updateArrowStates(portraits.size(), 0);
        }

        return this;
    }

    /**
     * Returns a child by id, calling findViewById only on the first request for that id. A null
     * result is stored, but it is looked up again next time because a null entry counts as a miss.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        View view = cached;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Returns the adapter field, throwing UninitializedPropertyAccessException if it is null.
     */
    public static final PortraitView.PortraitPagerAdapter requireAdapter(PortraitView portraitView) {
        PortraitPagerAdapter adapter = portraitView.adapter;
        if (portraitView.adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        return adapter;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Serves a list of prebuilt PortraitView2 cards, using each card itself as the page key.
     */
    public static final class PortraitPagerAdapter extends PagerAdapter {
        private ArrayList<PortraitView2> portraitViews = new ArrayList<>();

        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(object, "object");
            // Identity comparison works because instantiateItem returns the very view it adds as
            // the key.
            return view == object;
        }

        @Override
        public int getCount() {
            return this.portraitViews.size();
        }

        /**
         * After setItems, old cards are no longer in the list, so they report POSITION_NONE and
         * the pager removes them; cards still present keep their index.
         */
        @Override
        public int getItemPosition(@NotNull Object object) {
            Intrinsics.checkParameterIsNotNull(object, "object");
            int index = this.portraitViews.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        @NotNull
        public Object instantiateItem(@NotNull ViewGroup container, int position) {
            Intrinsics.checkParameterIsNotNull(container, "container");
            // addView throws if the card still has a parent, so a card can only be added again
            // after destroyItem has removed it.
            container.addView((View) this.portraitViews.get(position));
            Object item = this.portraitViews.get(position);
            Intrinsics.checkExpressionValueIsNotNull(item, "portraitViews[position]");
            return item;
        }

        @Override
        public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
            Intrinsics.checkParameterIsNotNull(container, "container");
            Intrinsics.checkParameterIsNotNull(object, "object");
            // Only detaches the view; the card stays in the list and is reused when its page comes
            // back.
            container.removeView((View) object);
        }

        /**
         * Clears first, so a null list leaves the adapter empty. notifyDataSetChanged then makes
         * the pager re-query getCount and getItemPosition.
         */
        public final void setItems(@Nullable List<PortraitView2> items) {
            this.portraitViews.clear();
            if (items != null) {
                this.portraitViews.addAll((Collection) items);
            }
            this.notifyDataSetChanged();
        }
    }
}
