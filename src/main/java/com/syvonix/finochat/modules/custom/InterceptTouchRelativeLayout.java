/*
 * A relative layout that can be switched to take every touch gesture away from its children. While
 * the flag is set, it claims events at the intercept step. Otherwise the normal RelativeLayout
 * rules decide.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InterceptTouchRelativeLayout extends RelativeLayout {
    /**
     * False by default, so the layout acts like a plain RelativeLayout until the setter turns it
     * on.
     */
    private boolean interceptTouch;

    public final boolean getInterceptTouchEvent() {
        return this.interceptTouch;
    }

    public final void setInterceptTouchEvent(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(@Nullable MotionEvent event) {
        // When the flag is true, the parent rule is never consulted, and events go to this
        // layout's own onTouchEvent instead of a child.
        return this.interceptTouch || super.onInterceptTouchEvent(event);
    }

    public InterceptTouchRelativeLayout(@NotNull Context context) {
        // Mask 6 nulls attrs and zeroes defStyleAttr; mask 4 in the next constructor zeroes only
        // defStyleAttr.
        this(context, null, 0, 6, null);
    }

    public InterceptTouchRelativeLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public InterceptTouchRelativeLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    // Default-argument bridge: each set bit in mask replaces the matching argument with its default.
    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int mask,
                                        DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
