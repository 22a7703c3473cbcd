/*
 * Holds one row of a share-target list and fills its icon and label from a ShareIntentWrapper.
 */
package com.syvonix.finochat.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.model.share.ShareIntentWrapper;
import com.syvonix.finochat.sdkcommon.R;

import org.jetbrains.annotations.NotNull;

public final class ShareViewHolder extends RecyclerView.ViewHolder {

    public ShareViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    /**
     * Looks both views up by id on every bind, so the row layout must contain iv_share_icon and
     * tv_share_name, or the call on the missing view throws.
     */
    public final void bindData(@NotNull ShareIntentWrapper data) {
        ((ImageView) itemView.findViewById(R.id.iv_share_icon))
                .setImageDrawable(data.getIcon());
        TextView tvShareName = (TextView) itemView.findViewById(R.id.tv_share_name);
        tvShareName.setText(data.getName());
    }
}
