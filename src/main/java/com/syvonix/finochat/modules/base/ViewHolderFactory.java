/*
 * A two-argument function that builds a view holder in two steps: itemView turns the parent
 * ViewGroup into a View, and holder wraps that View in a RecyclerView.ViewHolder.
 * MultiTypeAdapter2 stores one per view type and calls it from onCreateViewHolder.
 */
package com.syvonix.finochat.modules.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ViewHolderFactory extends Lambda implements Function2 {
    final Function1 $holder;
    final Function1 $itemView;

    @NotNull
    public final RecyclerView.ViewHolder holder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return (RecyclerView.ViewHolder)this.$holder.invoke(this.$itemView.invoke(parent));
    }

    @Override
    public Object invoke(Object parent, Object viewType) {
        // The view type arrives boxed and is unboxed from its Number wrapper before delegating.
        return this.holder((ViewGroup)parent, ((Number)viewType).intValue());
    }

    ViewHolderFactory(Function1 holder, Function1 itemView) {
        super(2);
        this.$holder = holder;
        this.$itemView = itemView;
    }
}
