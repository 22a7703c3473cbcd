/*
 * Base for single-action call buttons. The constructor puts the subclass's icon into the shared
 * layout and routes every click to performAction, which each subclass implements against the call
 * held by CallControlBase.
 */
package com.syvonix.finovideochat.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syvonix.finovideochat.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public abstract class ActionBtn extends CallControlBase {
    private HashMap _$_findViewCache;

    /**
     * Looks up a child view once and caches it by id. A null lookup result is stored too, but get
     * then returns null again, so that id is looked up afresh on every call.
     */
    @Override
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

    public abstract void performAction();

    /**
     * The icon lookup works here because the CallControlBase constructor has already inflated the
     * picture-and-text layout into this view.
     */
    public ActionBtn(@NotNull Context context, @NotNull AttributeSet attrs, int backgroundResId) {
        super(context, attrs);
        ((ImageView) this._$_findCachedViewById(R.id.pictureTextBtn_icon)).setImageResource(backgroundResId);
        this.setOnClickListener((OnClickListener) (new OnClickListener() {
            public final void onClick(View it) {
                ActionBtn.this.performAction();
            }
        }));
    }

}
