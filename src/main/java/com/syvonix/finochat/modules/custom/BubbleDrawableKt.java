/*
 * Builds chat-bubble backgrounds from BubbleShape and BubbleDrawable. The themed entry reads host
 * or guest colours from theme attributes and hands them to the state-list builder. That builder
 * pairs a normal bubble with a darkened one shown when the view is selected and, optionally, when
 * it is pressed. A single-state bubble with no state variants is also offered.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.utility.utils.ResourceKt;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

public final class BubbleDrawableKt {

    /**
     * isSelf picks the host attributes and puts the arrow on the right; otherwise the guest
     * attributes and a left arrow are used. The border is 0.3dp, and the pressed state is always
     * enabled here.
     */
    @NotNull
    public static final StateListDrawable createThemedBubbleDrawable(@NotNull Context context, boolean isSelf) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        boolean clickAnim = true;
        int borderWidth = DimensionsKt.dip(context, 0.3F);
        int fillColor = ResourceKt.attrColor(context, isSelf?R.attr.Bubble_Host_solid_color:R.attr.Bubble_Guest_solid_color);
        int borderColor = ResourceKt.attrColor(context, isSelf?R.attr.Bubble_Host_stroke_color:R.attr.Bubble_Guest_stroke_color);
        return createStateListDrawable(context, fillColor, borderColor, borderWidth, isSelf, clickAnim);
    }

    // Default-argument bridge: bit 0x20 of mask makes clickAnim default to true.
    public static StateListDrawable createStateListDrawable(Context context, int fillColor, int borderColor, int borderWidth, boolean arrowSide, boolean clickAnim, int mask, Object marker) {
        if((mask & 32) != 0) {
            clickAnim = true;
        }

        return createStateListDrawable(context, fillColor, borderColor, borderWidth, arrowSide, clickAnim);
    }

    @NotNull
    public static final StateListDrawable createStateListDrawable(@NotNull Context context, int fillColor, int borderColor,
                                                                  int borderWidth, boolean arrowSide,
                                                                  boolean clickAnim) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The pressed and selected colour scales each RGB channel by 0.9 and truncates, keeping
        // alpha. For example, 0xFF3080C0 (48,128,192) becomes (43,115,172), which is 0xFF2B73AC.
        int alpha = Color.alpha(fillColor);
        int red = (int)(Color.red(fillColor) * 0.9F);
        int green = (int)(Color.green(fillColor) * 0.9F);
        int blue = (int)(Color.blue(fillColor) * 0.9F);
        int selectedFillColor = Color.argb(alpha, red, green, blue);
        BubbleShape shape = new BubbleShape(context, arrowSide?BubbleShape.ArrowSide.RIGHT: BubbleShape.ArrowSide.LEFT, fillColor, borderColor, borderWidth);
        BubbleShape selectedShape = shape.copy();
        selectedShape.setColor(selectedFillColor);
        // Each state in the list needs its own drawable, so the normal and darkened shapes are
        // wrapped separately.
        BubbleDrawable drawable = new BubbleDrawable(context, shape);
        BubbleDrawable selected = new BubbleDrawable(context, selectedShape);
        // StateListDrawable uses the first entry whose states match. The empty state set matches
        // anything, so it must be added last or it would hide the pressed and selected entries.
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (clickAnim) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, (Drawable) selected);
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, (Drawable) selected);
        stateListDrawable.addState(new int[0], (Drawable) drawable);
        return stateListDrawable;
    }

    /**
     * Single-state variant: a bubble with the given colours and border width, with the arrow on
     * the right when arrowSide is true and on the left otherwise.
     */
    @NotNull
    public static final BubbleDrawable createBubbleDrawable(@NotNull Context context, int fillColor, int borderColor, int borderWidth, boolean arrowSide) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        BubbleShape shape = new BubbleShape(context, arrowSide?BubbleShape.ArrowSide.RIGHT: BubbleShape.ArrowSide.LEFT, fillColor, borderColor, borderWidth);
        return new BubbleDrawable(context, shape);
    }
}
