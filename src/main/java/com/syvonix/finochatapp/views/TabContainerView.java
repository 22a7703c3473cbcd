/*
 * A row of tabs that follows a ViewPager. setTabLayout and setTabResources must be called before
 * setViewPager, which clears the row, registers a page listener and inflates one equal-width tab
 * per adapter page. While the pager scrolls, the listener stores the page index and offset and
 * invalidates the view, and onDraw then cross-fades the icons and title colors of that tab and the
 * next one. When a page is selected, every tab snaps to fully selected or fully normal. Tab clicks
 * arrive as counts: a count of one switches pages without animation, and a higher count goes to
 * the TabSelectListener.
 */
package com.syvonix.finochatapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finchat.amac.R;
import com.syvonix.finochatapp.ext.ViewExtKt;
import com.syvonix.utility.views.BadgeView;

public class TabContainerView extends LinearLayout {

    private ViewPager viewPager;
    private TabSelectListener listener;
    /**
     * Inflated tabs indexed by page, filled by populateTabs and read for clicks, badges and page
     * selection.
     */
    private View[] tabViews;

    /**
     * Left page index from the latest scroll callback; onDraw animates between this tab and the
     * one after it.
     */
    private int position;
    /**
     * Last position reported with an offset of exactly zero.
     */
    private int settledPosition;
    /**
     * Fraction of the way from position toward position + 1, from 0 up to but not including 1.
     */
    private float positionOffset;
    /**
     * Layout resource inflated for each tab.
     */
    private int tabLayoutRes;
    /**
     * View ids inside each tab; an id of 0 or less means that part is skipped everywhere it is
     * looked up.
     */
    private int titleViewId;
    private int badgeViewId;
    private int iconViewId;
    private int iconWidth;
    private int iconHeight;
    private int normalColor;
    private int selectedColor;

    /**
     * Title string resources indexed by page.
     */
    private int[] titleResIds;
    /**
     * Icon pairs indexed by page: element 0 is the normal icon and element 1 is the selected icon.
     */
    private int[][] iconResIds;

    public TabContainerView(Context context) {
        this(context, null);
    }

    public TabContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing without an adapter. The page count comes from getCount(), so titleResIds and
     * iconResIds need at least that many entries for any part that is enabled.
     */
    private void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        final int count = adapter.getCount();
        tabViews = new View[count];
        for (int i = 0; i < count; i++) {
            // Inflated with this as parent so it gets LinearLayout params, but not attached yet;
            // addView at the end attaches it after setup.
            final View tabView = LayoutInflater.from(getContext()).inflate(tabLayoutRes, this, false);
            tabViews[i] = tabView;
            final TabIconView icon = iconViewId > 0 ?
                    (TabIconView) tabView.findViewById(iconViewId) : null;
            if (iconViewId > 0) {
                icon.setIcons(iconResIds[i][0], iconResIds[i][1], iconWidth, iconHeight);
            }
            final BadgeView badge = badgeViewId > 0 ?
                    (BadgeView) tabView.findViewById(badgeViewId) : null;
            // Badges start hidden until setBadgeNumber sets a number.
            if (badgeViewId > 0) {
                badge.setVisibility(View.GONE);
            }
            final TextView title = titleViewId > 0 ?
                    (TextView) tabView.findViewById(titleViewId) : null;
            if (titleViewId > 0) {
                final String str = getResources().getString(titleResIds[i]);
                title.setText(str);
            }
            // Width 0 with weight 1 splits the row evenly. For example, with 4 pages each tab gets
            // a quarter of the width.
            final LayoutParams tabLayoutParams = (LayoutParams) tabView.getLayoutParams();
            tabLayoutParams.width = 0;
            tabLayoutParams.weight = 1;
            // Must come after tabViews[i] is assigned, since the subscription reads that slot.
            subscribeTabClick(i);

            // Only the pager's current page starts selected. Its icon gets offset 0, which is full
            // selected alpha; the other icons keep TabIconView's starting alpha of 0 and show only
            // the normal bitmap.
            if (i == viewPager.getCurrentItem()) {
                if (icon != null) {
                    icon.setOffset(0f);
                }
                tabView.setSelected(true);
                if (title != null) {
                    title.setTextColor(selectedColor);
                }
            }
            addView(tabView);
        }
    }

    /**
     * Stores the scroll state that onDraw reads, and invalidates the view so the blend is redrawn.
     */
    private void updateScroll(final int position, final float offset) {
        this.position = position;
        this.positionOffset = offset;
        if (offset == 0 && settledPosition != this.position) {
            settledPosition = this.position;
        }
        invalidate();
    }

    /**
     * Remembers the last scroll state so onPageSelected can tell whether a swipe is still in
     * progress.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateScroll(position, positionOffset);
        }

        @Override
        public void onPageSelected(final int position) {
            // Snaps every tab's icon and title to fully selected or fully normal. The loop uses
            // the child count, which matches tabViews because populateTabs adds one child per
            // slot.
            for (int i = 0, count = getChildCount(); i < count; i++) {
                if (iconViewId > 0) {
                    final TabIconView icon = tabViews[i].findViewById(iconViewId);
                    icon.setOffset(position == i ? 0f : 1f);
                }
                if (titleViewId > 0) {
                    final TextView title = tabViews[i].findViewById(titleViewId);
                    title.setTextColor(position == i ? selectedColor : normalColor);
                }
            }

            // not retweening [scrollState(SCROLL_STATE_IDLE)], refresh scrolled position immediately
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // Offset 0 makes onDraw skip blending, so the snapped colors above stay as they
                // are.
                updateScroll(position, 0);
            }

            // Selected state drives any state-based drawables in the tab layout.
            for (int i = 0, count = getChildCount(); i < count; i++) {
                final View childView = getChildAt(i);
                childView.setSelected(position == i);
            }
        }
    }

    /**
     * Interpolates each ARGB channel linearly by ratio, from startValue at 0 to endValue at 1;
     * both arguments must be boxed Integers. For example, ratio 0.5 from 0xFF000000 to 0xFFFFFFFF
     * keeps alpha at 255 and gives each color channel (int)(0.5 * 255) = 127, which is 0xFF7F7F7F.
     */
    public int blendColors(float ratio, Object startValue, Object endValue) {
        final int startInt = (Integer) startValue;
        final int startA = (startInt >> 24) & 0xff;
        final int startR = (startInt >> 16) & 0xff;
        final int startG = (startInt >> 8) & 0xff;
        final int startB = startInt & 0xff;

        final int endInt = (Integer) endValue;
        final int endA = (endInt >> 24) & 0xff;
        final int endR = (endInt >> 16) & 0xff;
        final int endG = (endInt >> 8) & 0xff;
        final int endB = endInt & 0xff;

        return (startA + (int) (ratio * (endA - startA))) << 24 |
                (startR + (int) (ratio * (endR - startR))) << 16 |
                (startG + (int) (ratio * (endG - startG))) << 8 |
                (startB + (int) (ratio * (endB - startB)));
    }

    /**
     * Subscribes handleTabClick to the click counts that ViewExtKt.clicks emits for this tab. The
     * subscription is not kept, and the lint suppression covers that.
     */
    @SuppressLint("CheckResult")
    public void subscribeTabClick(final int position) {
        ViewExtKt.clicks(tabViews[position])
                .subscribe(count -> handleTabClick(position, count));
    }

    /**
     * Looks the badge up by the fixed id tv_tab_badge rather than badgeViewId; tabs without that
     * view are ignored. position must be a valid index into tabViews.
     */
    public void setBadgeNumber(int position, int number) {
        final BadgeView badge = tabViews[position].findViewById(R.id.tv_tab_badge);
        if (badge != null) {
            badge.setNumber(number);
        }
    }

    /**
     * Call before setViewPager. Pass 0 for any icon, badge or title id that the layout does not
     * have.
     */
    public void setTabLayout(int layoutRes, int iconId, int badgeId, int titleId, int width, int height) {
        tabLayoutRes = layoutRes;
        titleViewId = titleId;
        badgeViewId = badgeId;
        iconViewId = iconId;
        iconWidth = width;
        iconHeight = height;
    }

    /**
     * colors[0] is the normal title color and colors[1] is the selected one.
     */
    public void setTabResources(int[] titleResIds, int[][] iconResIds, int[] colors) {
        this.titleResIds = titleResIds;
        this.iconResIds = iconResIds;
        normalColor = colors[0];
        selectedColor = colors[1];
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // Blends only mid-swipe, when there are tabs, the offset is above 0 and a next tab exists.
        if (getChildCount() > 0 && positionOffset > 0 && position < getChildCount() - 1) {
            //preparing Animate Between Two Pairs of [ICONS and TABS]
            final View currentTab = getChildAt(position);
            // For example, at offset 0.25 the current icon gets selected alpha (int)(0.75 * 255) =
            // 191, and the next icon gets (int)(0.25 * 255) = 63.
            final View nextTab = getChildAt(position + 1);
            if (iconViewId > 0) {
                final View currentIcon = currentTab.findViewById(iconViewId);
                final View nextIcon = nextTab.findViewById(iconViewId);
                if (currentIcon instanceof TabIconView && nextIcon instanceof TabIconView) {
                    ((TabIconView) currentIcon).setOffset(positionOffset);
                    ((TabIconView) nextIcon).setOffset(1 - positionOffset);
                }
            }

            if (titleViewId > 0) {
                final View currentTitle = currentTab.findViewById(titleViewId);
                final View nextTitle = nextTab.findViewById(titleViewId);
                // The current title moves from the selected color toward the normal color as the
                // offset grows, and the next title moves the other way; at offset 0.25, from is a
                // quarter of the way to normal and to is three quarters of the way.
                int from = blendColors(positionOffset, selectedColor, normalColor);
                int to = blendColors(1 - positionOffset, selectedColor, normalColor);
                if (currentTitle instanceof TextView && nextTitle instanceof TextView) {
                    ((TextView) currentTitle).setTextColor(from);
                    ((TextView) nextTitle).setTextColor(to);
                }
            }
        }
    }

    public void setEventListener(TabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clears existing tabs first, so calling this again does not stack duplicates. The listener
     * and tabs are set up only when the pager has an adapter; null leaves the row empty.
     */
    public void setViewPager(ViewPager pager) {
        removeAllViews();

        viewPager = pager;
        if (pager != null) {
            final PagerAdapter adapter = pager.getAdapter();
            if (adapter != null) {
                pager.addOnPageChangeListener(new PageChangeListener());
                populateTabs();
            }
        }
    }

    /**
     * A count above 1 notifies the listener, if one is set, without changing the page. A count of
     * exactly 1 jumps to the page without smooth scrolling. Counts of 0 or less do nothing.
     */
    private void handleTabClick(int pos, Integer integer) throws Exception {
        if (integer > 1) {
            if (listener != null) {
                listener.onTabSelected(pos);
            }
        } else if (integer > 0) {
            viewPager.setCurrentItem(pos, false);
        }
    }

    /**
     * Receives the tab index when a tab's click count exceeds one.
     */
    public interface TabSelectListener {
        void onTabSelected(int pos);
    }
}
