/*
 * A ViewPager whose swiping can be switched off. While scrollable is false, it neither handles
 * touches itself nor intercepts them, so children still get the gestures and the page stays put.
 * It starts out scrollable.
 */
package com.syvonix.finochat.finocontacts.contact.adviser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.jetbrains.annotations.NotNull;

public final class NoScrollableViewPager extends ViewPager {

    private boolean scrollable = true;

    public NoScrollableViewPager(@NotNull Context context) {
        super(context);
    }

    public NoScrollableViewPager(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(@NotNull MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull MotionEvent arg0) {
        if (scrollable) {
            return super.onInterceptTouchEvent(arg0);
        }
        // Returning false here keeps the pager from stealing the gesture, so child views go on
        // receiving it.
        return false;
    }

    /**
     * The new value applies from the next touch event; a gesture already in progress is not reset.
     */
    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
