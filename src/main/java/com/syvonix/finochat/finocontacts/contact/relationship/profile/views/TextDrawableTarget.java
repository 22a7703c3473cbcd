/*
 * Glide target that shows a loaded drawable above the text of the target view as a fixed 30 dp
 * square.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextDrawableTarget extends ViewTarget<View, Drawable> {
    final TextView textView;
    final FriendInfoActivityNew activity;

    /**
     * applyDrawable casts the view passed to the superclass to TextView, so it must be one; the
     * drawable is placed on that view.
     */
    TextDrawableTarget(TextView textView, View view, FriendInfoActivityNew activity) {
        super(view);
        this.textView = textView;
        this.activity = activity;
    }

    public void applyDrawable(@NotNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Intrinsics.checkParameterIsNotNull(resource, "resource");
        int size = DimensionsKt.dip(this.activity, 30);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first; at
        // density 2.0, 30 dp gives a 60 px square.
        resource.setBounds(new Rect(0, 0, size, size));
        ((TextView) this.view).setCompoundDrawables((Drawable) null, resource, (Drawable) null, (Drawable) null);
    }

    @Override
    public void onResourceReady(@NotNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        this.applyDrawable(resource, transition);
    }
}
