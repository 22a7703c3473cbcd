/*
 * Builds a vertical bar of equal-width tabs from an AppConfig: a 1-pixel border line, a horizontal
 * row with one TabItemView per configured tab, and, for top bars, a second border line below the
 * row. Clicking a tab reports its page path to the OnSwitchTabListener, and the host then calls
 * selectTab to highlight the matching item.
 */
package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.ColorUtils;

import java.util.List;

public class TabBar extends LinearLayout {

    public interface OnSwitchTabListener {
        void onSwitchTab(String path);
    }

    private LinearLayout tabContainer;
    private OnSwitchTabListener switchListener;

    public TabBar(Context context, AppConfig config) {
        super(context);
        setupTabs(context, config);
    }

    private void setupTabs(Context context, AppConfig config) {
        setOrientation(VERTICAL);

        boolean top = config.isTabBarTop();
        String borderStyle = config.getTabBarBorderColor();
        String backgroundColor = config.getTabBarBackgroundColor();
        // backgroundColor 会传 black white hex color(#000000)
        if (backgroundColor.equals("black")) {
            backgroundColor = "#000000";
        } else if (backgroundColor.equals("white")) {
            backgroundColor = "#FFFFFF";
        } else if (!backgroundColor.startsWith("#")) {
            // Any other value not starting with "#" falls back to light grey; the border color
            // gets no such mapping and is parsed as given.
            backgroundColor = "#F8F8F8";
        }
        List<TabItemInfo> list = config.getTabBarList();

        // Returning here skips the background and both lines and leaves tabContainer null, so
        // selectTab may only be called on a bar that has tabs.
        if (list == null || list.isEmpty()) {
            return;
        }

        setBackgroundColor(ColorUtils.parseColor(backgroundColor));
        View line1 = new View(context);
        line1.setBackgroundColor(ColorUtils.parseColor(borderStyle));
        addView(line1, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is split evenly and the leftover pixels become side padding: 1080 px over 7 tabs
        // gives 154 px each (1078 px), a remainder of 2, and 1 px padding per side. An odd
        // remainder leaves one pixel unused.
        int itemWidth = dm.widthPixels / list.size();
        int paddingHorizontal = (dm.widthPixels % list.size()) / 2;
        tabContainer.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < list.size(); i++) {
            TabItemInfo info = list.get(i);

            TabItemView itemView = new TabItemView(context, config);
            itemView.setInfo(info);
            // setTop decides whether the icon is visible, which setSelected later checks before
            // loading the icon.
            itemView.setTop(top);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is read from the clicked view when it is tapped, not captured from
                    // info in the loop.
                    TabItemView item = (TabItemView) v;
                    String path = item.getPagePath();
                    if (switchListener != null) {
                        switchListener.onSwitchTab(path);
                    }
                }
            });

            LayoutParams params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            tabContainer.addView(itemView, params);
        }

        if (top) {
            View line2 = new View(context);
            line2.setBackgroundColor(ColorUtils.parseColor(borderStyle));
            addView(line2, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Only items whose page path equals pagePath are selected and all others are deselected; a
     * null pagePath matches none, since items without info report an empty string.
     */
    public void selectTab(String pagePath) {
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TabItemView itemView = (TabItemView) tabContainer.getChildAt(i);
            if (TextUtils.equals(pagePath, itemView.getPagePath())) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
        }
    }

    public void setOnSwitchTabListener(OnSwitchTabListener listener) {
        this.switchListener = listener;
    }
}
