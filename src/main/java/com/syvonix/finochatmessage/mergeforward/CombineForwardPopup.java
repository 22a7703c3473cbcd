/*
 * Shows a full-screen, dimmed popup of options and reports which option was tapped. The
 * constructor inflates the layout and routes clicks on each direct child of the ll_pop group to
 * onClick. It also puts a touch listener on the root that dismisses the popup when a finger lifts
 * above that group. onClick passes the tapped view's id to the callback given at construction, so
 * callers tell options apart by their layout ids.
 */
package com.syvonix.finochatmessage.mergeforward;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syvonix.finochatmessage.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CombineForwardPopup extends PopupWindow implements View.OnClickListener{
    private Function1<? super Integer, Unit> itemClickListener;

    public CombineForwardPopup(@NotNull Context context, @NotNull Function1<? super Integer, Unit> onItemClickListener) {
        super(context);
        View popView = LayoutInflater.from(context).inflate(R.layout.fino_popup_combine_forward, null);
        // The layout is inflated with no parent. A root that is not a ViewGroup leaves popLayout
        // null, and the check below then throws a NullPointerException.
        ViewGroup popLayout = popView instanceof ViewGroup ? (ViewGroup)popView
                : null;
        if (popLayout == null) {
            Intrinsics.throwNpe();
        }
        final ViewGroup llPop = popLayout.findViewById(R.id.ll_pop);
        setContentView(popLayout);
        setOutsideTouchable(true);
        setFocusable(true);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // ARGB colour with alpha 0x60 (96 of 255) over black, which draws the translucent dim
        // behind the options.
        setBackgroundDrawable(new ColorDrawable(0x60000000));

        if (llPop == null) {
            Intrinsics.throwNpe();
        }
        int childCount = llPop.getChildCount();
        // Only direct children of ll_pop get this listener, so views nested deeper report no
        // clicks.
        for (int i = 0; i < childCount; i++) {
            llPop.getChildAt(i).setOnClickListener((View.OnClickListener) this);
        }
        // A tap released above the option list dismisses the popup
        popLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent motionEvent) {
                int top = llPop.getTop();
                Intrinsics.checkExpressionValueIsNotNull(motionEvent, "motionEvent");
                float y = motionEvent.getY();
                // Action 1 is MotionEvent.ACTION_UP. The y value is in popLayout coordinates,
                // while getTop is relative to ll_pop's parent, so the two match only when ll_pop
                // sits directly inside popLayout.
                if (((motionEvent.getActionMasked() == 1 ? 1 : 0) != 0) && y < top) {
                    CombineForwardPopup.this.dismiss();
                }

                // Returning true for every event, ACTION_DOWN included, keeps the rest of the
                // gesture coming to this listener, so the later ACTION_UP reaches it.
                return true;
            }
        });
        itemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(@Nullable View v) {
        Function1<? super Integer, Unit> listener = itemClickListener;
        if (v == null) {
            Intrinsics.throwNpe();
        }
        // The callback gets the view id, not a child position, so reordering children in the
        // layout does not change the value it receives.
        listener.invoke(v.getId());
    }
}
