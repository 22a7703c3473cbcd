package com.syvonix.finochatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonix.finchat.amac.R;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.views.TabContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does. With -Dprint.tree=true it prints the activity and view tree
 * it reaches (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (Boolean.getBoolean("print.tree")) {
            System.out.println(activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
        }
        return activity;
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void tap(View view, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTheTabBarOverThePager() {
        MainActivity activity = start();
        TabContainerView tabs = activity.findViewById(R.id.tab_container);
        assertEquals(4, tabs.getChildCount());
        TextView title = tabs.getChildAt(1).findViewById(R.id.tv_tab_text);
        assertEquals(activity.getString(R.string.tab_contacts), title.getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void unlicensedTheStartStopsAtTheLicenceCheck() {
        start();
        assertTrue(FinoChatApplication.startError.startsWith("licence check failed"));
        assertFalse(FinoChatClient.getInstance().isSessionInitSuccess());
    }

    @Test
    public void oneTapSwitchesThePageAndADoubleTapGoesToTheListener() throws Exception {
        MainActivity activity = start();
        TabContainerView tabs = activity.findViewById(R.id.tab_container);
        ViewPager pager = activity.findViewById(R.id.home_view_pager);
        int[] reselected = {-1};
        tabs.setEventListener(pos -> reselected[0] = pos);

        tap(tabs.getChildAt(2), 1);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(-1, reselected[0]);

        tap(tabs.getChildAt(3), 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, reselected[0]);
    }

    @Test
    public void badgeHidesBelowOneAndCapsAt99() {
        TabContainerView tabs = start().findViewById(R.id.tab_container);
        TextView badge = tabs.getChildAt(0).findViewById(R.id.tv_tab_badge);
        tabs.setBadgeNumber(0, 7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        tabs.setBadgeNumber(0, 120);
        assertEquals("99+", badge.getText().toString());
        tabs.setBadgeNumber(0, 0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
