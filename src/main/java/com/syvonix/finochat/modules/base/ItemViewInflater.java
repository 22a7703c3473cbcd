/*
 * One-argument function that inflates a fixed layout resource into a View for a given parent; the
 * adapter uses it to turn a layout id into an item-view function.
 */
package com.syvonix.finochat.modules.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ItemViewInflater extends Lambda implements Function1 {
    final int $itemRes;

    @NotNull
    public final View inflate(@NotNull ViewGroup parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still passed so the layout root's params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.$itemRes, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026e(itemRes, parent, false)");
        return view;
    }

    ItemViewInflater(int itemRes) {
        super(1);
        this.$itemRes = itemRes;
    }

    @Override
    public Object invoke(Object parent) {
        return this.inflate((ViewGroup)parent);
    }
}
