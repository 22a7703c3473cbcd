/*
 * ViewPager whose height comes from its tallest child rather than from the height spec its parent
 * passes in.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 根据下面每个子 View 的高度最大值为 ViewPager 设置高度
 */
public final class AutoHeightViewPager extends ViewPager {

    public AutoHeightViewPager(@NotNull Context context) {
        this(context, null);
    }

    public AutoHeightViewPager(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int childCount = this.getChildCount();
        int index = 0;
        for (; index < childCount; ++index) {
            View child = this.getChildAt(index);
            // Each child is measured with an unspecified height so it reports its natural height;
            // pages of 120, 300 and 180 px give 300 px.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > maxHeight) {
                maxHeight = h;
            }
        }
        // Sets EXACTLY the tallest child height and discards the incoming height spec, so with no
        // children the pager is 0 px tall.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
