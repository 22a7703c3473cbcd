/*
 * Shows a count badge that hides itself for counts below 1, shows the number up to 99 and "99+"
 * above that. A single digit gets a fixed-width oval, and longer text gets a wrap-content
 * rectangle.
 */
package com.syvonix.utility.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.syvonix.utility.R;
import com.syvonix.utility.utils.ClipboardUtils;

import org.jetbrains.annotations.NotNull;

public final class BadgeView extends AppCompatTextView {

    /**
     * Oval width: 18 dp in pixels, computed once per view.
     */
    private final int badgeSize;

    public BadgeView(@NotNull Context context) {
        super(context);
        badgeSize = (int) ClipboardUtils.dpToPx(getContext(), (float) 18);
    }

    public BadgeView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        badgeSize = (int) ClipboardUtils.dpToPx(getContext(), (float) 18);
    }

    public BadgeView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        badgeSize = (int) ClipboardUtils.dpToPx(getContext(), (float) 18);
    }

    public final void setNumber(int dotsNum) {
        if (dotsNum < 1) {
            if (this.getVisibility() != View.GONE) {
                this.setVisibility(View.GONE);
            }
        } else {
            if (this.getVisibility() == GONE) {
                this.setVisibility(View.VISIBLE);
            }

            this.setText(0 <= dotsNum && 99 >= dotsNum ? String.valueOf(dotsNum) : "99+");
            // Example: 7 gets the fixed width and the oval, while 12 and 150 ("99+") get -2, which
            // is WRAP_CONTENT, and the rectangle. The view needs layout params, so it must have a
            // parent.
            if (dotsNum < 10) {
                this.getLayoutParams().width = this.badgeSize;
                this.setBackgroundResource(R.drawable.fc_util_shape_badge_oval);
            } else {
                this.getLayoutParams().width = -2;
                this.setBackgroundResource(R.drawable.fc_util_shape_badge_rectangle);
            }
            this.requestLayout();
        }
    }
}
