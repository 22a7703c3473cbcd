/*
 * A relative layout that inflates a loading layout into itself and shows a message in its
 * tv_message text view. The message is read from the loadingMessage attribute at construction. It
 * can be replaced later through setMessage, which returns the view so calls can be chained.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoadingView extends RelativeLayout {
    /**
     * Lazily created map from a view id to the view found for it, so repeated lookups skip
     * findViewById.
     */
    private HashMap _$_findViewCache;

    @NotNull
    public final LoadingView setMessage(@NotNull String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        TextView tv_message = (TextView)this.findCachedViewById(R.id.tv_message);
        Intrinsics.checkExpressionValueIsNotNull(tv_message, "tv_message");
        tv_message.setText(message);
        return this;
    }

    private final void init(AttributeSet attrs, int defStyleAttr) {
        // Inflation must happen before setMessage below, because setMessage looks up tv_message
        // among the inflated children.
        inflate(this.getContext(), R.layout.view_loading, this);
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingView,
                defStyleAttr, 0);
        String msg = typedArray.getString(R.styleable.LoadingView_loadingMessage);
        // An absent or unset attribute gives null, which is shown as an empty message.
        this.setMessage(msg == null?"":msg);
        typedArray.recycle();
    }

    public View findCachedViewById(int id) {
        if(_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view;
        // A stored null cannot be told apart from a miss, so an id that is not found is searched
        // for again on every call.
        if((view = (View)this._$_findViewCache.get(id)) == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Every constructor runs init after super, passing 0 when no style attribute is given.
     */
    public LoadingView(@Nullable Context context) {
        super(context);
        this.init(null, 0);
    }

    public LoadingView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs, 0);
    }

    public LoadingView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs, defStyleAttr);
    }
}
