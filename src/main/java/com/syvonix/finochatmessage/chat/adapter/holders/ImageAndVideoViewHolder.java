/*
 * Abstract RecyclerView holder for items backed by BaseImageAndVideoModel; each subclass fills its
 * own view in bind.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ImageAndVideoViewHolder extends RecyclerView.ViewHolder {
    public ImageAndVideoViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    /**
     * itemListener may be null; when present it receives a View and the bound model and returns
     * Unit.
     */
    public abstract void bind(@NotNull BaseImageAndVideoModel item, @Nullable Function2<? super View, ? super BaseImageAndVideoModel, Unit> itemListener);
}
