/*
 * Click listener that forwards a tap on an item view to a click handler, passing the holder, the
 * item at its current position and that position.
 */
package com.syvonix.finochat.modules.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.jvm.functions.Function3;

final class ItemClickListener implements View.OnClickListener {
    final Function3 clickBinder;
    final RecyclerView.ViewHolder holder;
    final MultiTypeAdapter2 adapter;
    final int viewType;

    @Override
    public final void onClick(View it) {
        int pos = this.holder.getAdapterPosition();
        // getAdapterPosition returns -1 when the holder has no valid position, and such clicks are
        // dropped.
        if(pos >= 0) {
            this.clickBinder.invoke(this.holder, MultiTypeAdapter2.itemAt(this.adapter, pos), pos);
        }

    }

    ItemClickListener(Function3 clickBinder, RecyclerView.ViewHolder holder, MultiTypeAdapter2 adapter, int viewType) {
        this.clickBinder = clickBinder;
        this.holder = holder;
        this.adapter = adapter;
        this.viewType = viewType;
    }
}
