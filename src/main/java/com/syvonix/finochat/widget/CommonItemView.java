/*
 * A list row view built on RelativeLayout: the constructor inflates a fixed child layout, reads
 * the CommonItemView styled attributes and passes each one to a setter. Every setter stores its
 * value in a field and at once applies it to a child view, found by id through findCachedView,
 * which remembers lookups in a map created on first use. Getters return the stored field rather
 * than reading the child views, so changes made directly on getTitleView or getContentView are not
 * reflected in them.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.util.ViewExtensionsKt;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonItemView extends RelativeLayout {

    /**
     * Maps a view id to the child found for it; stays null until the first setter or getter does a
     * lookup.
     */
    private HashMap viewCache;

    @Nullable
    private Drawable icon;

    @Nullable
    private String title;

    @Nullable
    private String content;

    private int commonTitleTextColor;

    private int contentTextColor;

    private boolean showArrow;

    private boolean showDivider = true;

    @Nullable
    public final Drawable getIcon() {
        return this.icon;
    }

    /**
     * The drawable goes straight to ivIcon, so passing null clears the image.
     */
    public final void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        ((ImageView) this.findCachedView(R.id.ivIcon)).setImageDrawable(this.icon);
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
        TextView tvTitle = (TextView) this.findCachedView(R.id.tvTitle);
        tvTitle.setText(title);
    }

    @Nullable
    public final String getContent() {
        return this.content;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
        TextView tvContent = (TextView) this.findCachedView(R.id.tvContent);
        tvContent.setText(content);
    }

    public final int getCommonTitleTextColor() {
        return this.commonTitleTextColor;
    }

    public final void setCommonTitleTextColor(int color) {
        this.commonTitleTextColor = color;
        TextView tvTitle = (TextView) this.findCachedView(R.id.tvTitle);
        tvTitle.setTextColor(color);
    }

    public final int getContentTextColor() {
        return this.contentTextColor;
    }

    public final void setContentTextColor(int color) {
        this.contentTextColor = color;
        TextView tvContent = (TextView) this.findCachedView(R.id.tvContent);
        tvContent.setTextColor(color);
    }

    public final boolean getShowArrow() {
        return this.showArrow;
    }

    /**
     * Passing 0 for the end drawable clears it, so false removes an arrow set by an earlier true
     * call; the other three sides are cleared either way.
     */
    public final void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        TextView tvContent = (TextView) this.findCachedView(R.id.tvContent);
        tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, showArrow ? R.drawable.arrow_more : 0, 0);
    }

    public final boolean getShowDivider() {
        return this.showDivider;
    }

    public final void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        View divider = this.findCachedView(R.id.divider);
        ViewExtensionsKt.setVisible(divider, showDivider);
    }

    /**
     * Throws a NullPointerException instead of returning null when the inflated layout has no
     * tvTitle child.
     */
    @NotNull
    public final TextView getTitleView() {
        TextView tvTitle = (TextView) this.findCachedView(R.id.tvTitle);
        if (tvTitle == null) {
            Intrinsics.throwNpe();
        }
        return (TextView) tvTitle;
    }

    @NotNull
    public final TextView getContentView() {
        TextView tvContent = (TextView) this.findCachedView(R.id.tvContent);
        if (tvContent == null) {
            Intrinsics.throwNpe();
        }
        return (TextView) tvContent;
    }

    @Override
    @NotNull
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        ViewGroup.LayoutParams param = (ViewGroup.LayoutParams) super.generateDefaultLayoutParams();
        // Children added without their own layout params get a fixed height of 44 dp; at a density
        // of 2.0 that is 88 px.
        param.height = DimensionsKt.dip(this.getContext(), 44);
        Intrinsics.checkExpressionValueIsNotNull(param, "param");
        return param;
    }

    public CommonItemView(@NotNull Context context) {
        // Mask 6 has bits 2 and 4 set, so the masked constructor replaces attrs with null and
        // defStyleAttr with 0.
        this(context, null, 0, 6, null);
    }

    public CommonItemView(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 keeps the given attrs and replaces only defStyleAttr with 0.
        this(context, attrs, 0, 4, null);
    }

    public CommonItemView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before the setters below, because each one finds its child view by
        // id and would get null otherwise.
        inflate(context, R.layout.view_common_item, this);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        this.setIcon(array.getDrawable(R.styleable.CommonItemView_civ_icon));
        this.setTitle(array.getString(R.styleable.CommonItemView_civ_titleText));
        this.setContent(array.getString(R.styleable.CommonItemView_civ_contentText));
        // A color missing from the attributes falls back to the parsed default; the two flags
        // default to no arrow and a visible divider, as the field initializers do.
        this.setCommonTitleTextColor(array.getColor(R.styleable.CommonItemView_civ_commonTitleTextColor, Color.parseColor("#333333")));
        this.setContentTextColor(array.getColor(R.styleable.CommonItemView_civ_contentTextColor, Color.parseColor("#333333")));
        this.setShowArrow(array.getBoolean(R.styleable.CommonItemView_civ_showArrow, false));
        this.setShowDivider(array.getBoolean(R.styleable.CommonItemView_civ_showDivider, true));
        // Recycled only after every attribute has been read, since a recycled TypedArray must not
        // be read again.
        array.recycle();
        this.setBackgroundResource(R.drawable.selector_click);
    }

    // Fills in the default arguments selected by the mask.
    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null result from findViewById is stored too, but get then returns null again, so a
        // missing id is searched afresh on every call instead of staying cached.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
