package com.syvonix.finochatapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonix.finchat.amac.R;
import com.syvonix.finochatapp.views.TabContainerView;

/**
 * Launcher: the main tabs in a TabContainerView over a ViewPager.
 */
public class MainActivity extends Activity {

    private static final int[] TAB_TITLES = {R.string.tab_conversation, R.string.tab_contacts,
            R.string.tab_work, R.string.tab_mine};
    private static final int[][] TAB_ICONS = {
            {R.drawable.ic_tab_conversation, R.drawable.ic_tab_conversation},
            {R.drawable.ic_tab_contacts, R.drawable.ic_tab_contacts},
            {R.drawable.ic_tab_work, R.drawable.ic_tab_work},
            {R.drawable.ic_tab_mine, R.drawable.ic_tab_mine}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.home_view_pager);
        pager.setOffscreenPageLimit(TAB_TITLES.length);
        pager.setAdapter(new PageAdapter());

        TabContainerView tabs = findViewById(R.id.tab_container);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.tab_icon_size);
        tabs.setTabLayout(R.layout.item_main_tab, R.id.iv_tab_icon, R.id.tv_tab_badge, R.id.tv_tab_text,
                iconSize, iconSize);
        tabs.setTabResources(TAB_TITLES, TAB_ICONS, new int[]{
                getResources().getColor(R.color.tab_normal), getResources().getColor(R.color.tab_selected)});
        tabs.setViewPager(pager);
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(MainActivity.this);
            page.setGravity(Gravity.CENTER);
            page.setText(TAB_TITLES[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
