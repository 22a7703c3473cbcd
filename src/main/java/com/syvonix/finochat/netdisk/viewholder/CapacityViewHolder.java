/*
 * Shows storage usage in one row. The constructor finds the capacity text view once, and bind
 * fills it with the used and total sizes from a Capacity.
 */
package com.syvonix.finochat.netdisk.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.model.space.Capacity;
import com.syvonix.finochat.util.FileSizeFormatter;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CapacityViewHolder extends BaseAdapterHolder<Capacity> {
    private final TextView capacityView;

    public CapacityViewHolder(@NotNull NetdiskAdapter adapter, @NotNull View itemView) {
        super(adapter, itemView);
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        TextView tvCapacity = (TextView) itemView.findViewById(R.id.tvCapacity);
        // A layout without tvCapacity fails here, at construction, with a NullPointerException
        // rather than on a later bind.
        if(tvCapacity == null) {
            Intrinsics.throwNpe();
        }
        this.capacityView = tvCapacity;
    }

    public void bind(@NotNull Capacity data, int position) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        // Both sizes pass through FileSizeFormatter and fill the netdisk_capacity string in the
        // order used, then total.
        this.capacityView.setText(context.getString(R.string.netdisk_capacity, FileSizeFormatter.formatSize(data.getUsed()), FileSizeFormatter.formatSize(data.getTotal())));
    }
}
