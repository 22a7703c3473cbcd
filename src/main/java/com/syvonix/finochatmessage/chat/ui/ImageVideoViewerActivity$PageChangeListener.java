package com.syvonix.finochatmessage.chat.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvonix.finochatmessage.chat.widget.DragViewPager;
import com.syvonix.finochatmessage.chat.widget.RoomImageVideoLoader;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Keeps the activity's index and the pager's current page view in step, and asks the loader for
 * older media at the first page and newer media at the last.
 */
public final class ImageVideoViewerActivity$PageChangeListener implements ViewPager.OnPageChangeListener
{

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    public void onPageSelected(int position)
    {
        activity.setIndex(position);
        View view = pager.findViewWithTag(pager.getCurrentItem());
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewWithTag(tag)");
        pager.setCurrentShowView(view);
        RoomImageVideoLoader screenshotObserver = ImageVideoViewerActivity.getScreenshotObserver(activity);
        if (screenshotObserver != null)
        {
            // Position 0 is checked first, so with a single page only searchUp runs.
            if (position == 0)
            {
                String firstEventId = (ImageVideoViewerActivity.getAdapter(activity)).getFirstEventId();
                screenshotObserver.searchUp(firstEventId);
            } else
            {
                PagerAdapter adapter = pager.getAdapter();
                if (adapter == null)
                {
                    // The adapter is always set in setupViewPager before this listener can fire.
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(adapter, "adapter!!");
                // Reaching the last page loads newer media after the last event id.
                if (position == adapter.getCount() - 1)
                {
                    String lastEventId = (ImageVideoViewerActivity.getAdapter(activity)).getLastEventId();
                    screenshotObserver.searchDown(lastEventId);
                }
            }
        }
    }

    public void onPageScrollStateChanged(int state)
    {
    }

    ImageVideoViewerActivity$PageChangeListener(DragViewPager dragviewpager, ImageVideoViewerActivity imagevideovieweractivity, ArrayList arraylist)
    {
        super();
        pager = dragviewpager;
        activity = imagevideovieweractivity;
        list = arraylist;
    }

    final DragViewPager pager;
    final ImageVideoViewerActivity activity;
    final ArrayList list;
}
