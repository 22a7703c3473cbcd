/*
 * Shared base for call buttons. The constructor inflates the picture-and-text layout into this
 * view, and subclasses read the held call through getCall. Both storeCall and setCall simply
 * replace the reference, so a call can be swapped or cleared at any time.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvonix.finovideochat.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

public abstract class CallControlBase extends RelativeLayout {
    @Nullable
    private IMXCall call;
    private HashMap _$_findViewCache;

    /**
     * Caches child views by id on first lookup, and looks them up again while the stored value is
     * null.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    /**
     * Passing this as the root attaches the inflated views as children, which every id lookup in
     * the subclasses relies on.
     */
    private final void inflateLayout() {
        inflate(this.getContext(), R.layout.layout_picture_text_btn, (ViewGroup) this);
    }

    public final void storeCall(@Nullable IMXCall call) {
        this.call = call;
    }

    @Nullable
    public final IMXCall getCall() {
        return this.call;
    }

    public final void setCall(@Nullable IMXCall call) {
        this.call = call;
    }

    /**
     * Subclass constructors run after this one, so their lookups find the inflated icon and label.
     */
    public CallControlBase(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout();
    }
}
