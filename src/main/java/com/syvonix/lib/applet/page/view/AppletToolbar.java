/*
 * Builds the applet page toolbar: a back arrow that triggers back handling on the enclosing
 * Activity, an optional group of more and close buttons at the end edge, and a small loading
 * spinner. The constructor builds everything once. The button fields stay null when FinAppService
 * reports toolbar buttons hidden, so setButtonStyle checks that same flag before touching them.
 * Callers then toggle the spinner, restyle the buttons and recolor the title and back arrow.
 */
package com.syvonix.lib.applet.page.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppService;
import com.syvonix.lib.applet.utils.DimensionUtils;

public class AppletToolbar extends Toolbar {

    private ProgressBar loadingBar;

    private RelativeLayout buttonContainer;
    private View divider;
    private ImageButton moreButton;
    private ImageButton closeButton;

    public AppletToolbar(Context context) {
        super(context);

        setupViews(context);
    }

    private void setupViews(Context context) {
        Drawable backDrawable = AppCompatResources.getDrawable(context, R.drawable.fin_applet_ic_arrow_back);
        if (null != backDrawable) {
            // Mutating gives this toolbar its own drawable state, so the color filter applied in
            // setTitleTextColor does not tint other users of the same arrow resource.
            backDrawable = backDrawable.mutate();
        }

        setNavigationIcon(backDrawable);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v.getContext());
            }
        });

        if (!FinAppService.getInstance().isToolbarButtonsHidden()) {
            View layout = LayoutInflater.from(context).inflate(R.layout.fin_applet_toolbar_button, null);
            LayoutParams params = new LayoutParams(Gravity.CENTER_VERTICAL | Gravity.END);
            addView(layout, params);

            buttonContainer = layout.findViewById(R.id.rl_button_container);
            divider = layout.findViewById(R.id.divider);
            moreButton = layout.findViewById(R.id.btn_more);
            closeButton = layout.findViewById(R.id.btn_close);

            // Close sends the whole task to the background rather than finishing the Activity.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) context).moveTaskToBack(true);
                }
            });

            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so moreClickListener may be assigned
                    // after construction; while it is null, clicks do nothing.
                    if (moreClickListener != null) {
                        moreClickListener.onClick(v);
                    }
                }
            });
        }

        loadingBar = new ProgressBar(context);
        Drawable drawable = getResources().getDrawable(R.drawable.fin_applet_anim_navigation_loading);
        loadingBar.setIndeterminateDrawable(drawable);

        // A 20 dp square converted to pixels; the same value is the right margin, keeping the
        // spinner one spinner-width in from the end edge.
        int size = DimensionUtils.dp2px(context, 20.0F);
        LayoutParams lp = new LayoutParams(size, size);
        lp.gravity = Gravity.END;
        lp.rightMargin = size;
        addView(loadingBar, lp);

        // The spinner starts GONE until showLoading is called.
        hideLoading();
    }

    /**
     * Recursively unwraps ContextWrapper layers through getBaseContext until an Activity is found;
     * a context that is neither is ignored.
     */
    public void goBack(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        } else if (context instanceof ContextWrapper) {
            goBack(((ContextWrapper) context).getBaseContext());
        }
    }

    /**
     * Passing false changes nothing and does not restore an icon removed earlier.
     */
    public void hideNavigation(boolean hidden) {
        if (hidden) {
            setNavigationIcon(null);
            setNavigationOnClickListener(null);
        }
    }

    /**
     * The theme's actionBarSize is read in pixels; if it is missing or zero, the default of 0
     * comes back and WRAP_CONTENT is returned instead.
     */
    public int getMaximumHeight() {
        int height = 0;
        final TypedArray attrs = getContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        height = attrs.getDimensionPixelSize(0, 0);
        if (height <= 0) {
            return LayoutParams.WRAP_CONTENT;
        } else {
            return height;
        }
    }

    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Any style other than exactly "light", including null, selects the dark set; the early return
     * keeps the null button fields untouched when buttons are hidden.
     */
    public void setButtonStyle(String style) {
        if (FinAppService.getInstance().isToolbarButtonsHidden()) return;
        if ("light".equals(style)) {
            buttonContainer.setBackgroundResource(R.drawable.fin_applet_shape_toolbar_button_layout_light);
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_80ffffff));
            moreButton.setImageResource(R.drawable.miniapps_more_light);
            closeButton.setImageResource(R.drawable.miniapps_close_light);
        } else {
            buttonContainer.setBackgroundResource(R.drawable.fin_applet_shape_toolbar_button_layout_dark);
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_26000000));
            moreButton.setImageResource(R.drawable.miniapps_more_dark);
            closeButton.setImageResource(R.drawable.miniapps_close_dark);
        }
    }


    /**
     * SRC_IN recolors the back arrow to the title color while keeping its shape; a navigation icon
     * set after this call is not tinted.
     */
    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        Drawable drawable = getNavigationIcon();
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public View.OnClickListener moreClickListener;

}
