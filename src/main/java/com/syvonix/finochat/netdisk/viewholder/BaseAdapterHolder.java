/*
 * Base row holder for the net-disk list that keeps a reference to its NetdiskAdapter for
 * subclasses. T names the item type a subclass binds, such as Capacity in CapacityViewHolder.
 */
package com.syvonix.finochat.netdisk.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class BaseAdapterHolder<T> extends RecyclerView.ViewHolder {
    @NotNull
    private final NetdiskAdapter adapter;

    public BaseAdapterHolder(@NotNull NetdiskAdapter adapter, @NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        this.adapter = adapter;
    }

    @NotNull
    public final NetdiskAdapter getAdapter() {
        return this.adapter;
    }
}
