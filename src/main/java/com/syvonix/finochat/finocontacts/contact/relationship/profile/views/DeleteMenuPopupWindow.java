/*
 * Full-screen popup menu whose layout depends on whether the contact is a bot. Clicking any direct
 * child of the ll_pop container reports that child's view id to the supplied listener. The
 * constructor inflates the layout, wires each child to onClick and installs a touch handler on the
 * root that dismisses the popup.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syvonix.finochat.finocontacts.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteMenuPopupWindow extends PopupWindow implements View.OnClickListener {
    private Function1<? super Integer, Unit> onItemClickListener;

    public DeleteMenuPopupWindow(@NotNull Context context, boolean isBot, @NotNull Function1<? super Integer, Unit> onItemClickListener) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onItemClickListener, "onItemClickListener");
        // Both layouts need a ViewGroup root and an ll_pop ViewGroup inside it, or construction
        // throws a NullPointerException.
        int layoutId;
        if (isBot) {
            layoutId = R.layout.finocontacts_popup_window_delete_bot;
        } else {
            layoutId = R.layout.finocontacts_popup_window_delete;
        }

        View popup = LayoutInflater.from(context).inflate(layoutId, (ViewGroup) null);
        ViewGroup root;
        if (popup instanceof ViewGroup) {
            root = (ViewGroup) popup;
        } else {
            root = null;
        }

        if (root == null) {
            Intrinsics.throwNpe();
        }

        final ViewGroup container = (ViewGroup) root.findViewById(R.id.ll_pop);
        this.setContentView((View) root);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // -1 is MATCH_PARENT for both sizes, so the popup covers the screen and its background
        // fills everything outside the menu.
        this.setHeight(-1);
        this.setWidth(-1);
        this.setBackgroundDrawable((Drawable) (new ColorDrawable(1610612736)));
        ViewGroup checkedContainer = container;
        if (checkedContainer == null) {
            Intrinsics.throwNpe();
        }

        ViewGroup parent = checkedContainer;
        // Only direct children are wired; views nested deeper inside a child get no listener from
        // here.
        int index = 0;

        for (int count = checkedContainer.getChildCount(); index < count; ++index) {
            View it = parent.getChildAt(index);
            it.setOnClickListener((View.OnClickListener) this);
        }

        // A release above the menu area closes the popup
        root.setOnTouchListener((View.OnTouchListener) (new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                int top = container.getTop();
                Intrinsics.checkExpressionValueIsNotNull(motionEvent, "motionEvent");
                float y = motionEvent.getY();
                if (motionEvent.getActionMasked() == 1 && (float) top > y) {
                    DeleteMenuPopupWindow.this.dismiss();
                }

                // Returning true keeps the root handling the whole gesture, so the later release
                // event is delivered here and can be checked.
                return true;
            }
        }));
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(@Nullable View v) {
        Function1 listener = this.onItemClickListener;
        if (v == null) {
            Intrinsics.throwNpe();
        }

        listener.invoke(v.getId());
    }
}
