/*
 * Backs a list of image and video models whose view types, holders and binding all come from an
 * ImageAndVideoHolderFactory. submitList diffs the current list against the new one by model id,
 * dispatches the resulting change notifications to this adapter, and only then swaps the list in.
 * Clicks are not handled here; the optional item listener is handed to the factory on every bind.
 */
package com.syvonix.finochatmessage.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.widget.DiffUtilsKt;
import com.syvonix.finochat.widget.ListDiffCallback;
import com.syvonix.finochatmessage.chat.adapter.holders.ImageAndVideoHolderFactory;
import com.syvonix.finochatmessage.chat.adapter.holders.ImageAndVideoViewHolder;
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageVideoAdapter extends RecyclerView.Adapter {

    private List<? extends BaseImageAndVideoModel> models;

    private final ImageAndVideoHolderFactory holderFactory;

    private final Function2<View, BaseImageAndVideoModel, Unit> itemListener;

    public ImageVideoAdapter(@NotNull Context context, @Nullable Function2<? super View, ? super BaseImageAndVideoModel, Unit> itemListener) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The listener may be null; it is stored as is and later passed to the factory unchanged.
        this.itemListener = (Function2) itemListener;
        // Starts empty, so getItemCount is 0 until the first submitList.
        this.models = CollectionsKt.emptyList();
        holderFactory = new ImageAndVideoHolderFactory(context);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public int getItemViewType(int position) {
        List models = this.models;
        // With no models the factory is never asked, and -1 is returned as the view type.
        if (!models.isEmpty()) {
            return holderFactory.getItemViewType((BaseImageAndVideoModel) models.get(position));
        }
        return -1;
    }

    @NotNull
    public ImageAndVideoViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return holderFactory.createViewHolder(parent, viewType);
    }

    public void bindHolder(@NotNull ImageAndVideoViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        List models = this.models;
        if (!models.isEmpty()) {
            // An empty list skips binding entirely.
            holderFactory.bindViewHolder(holder, (BaseImageAndVideoModel) models.get(position), itemListener);
        }
    }

    public final void submitList(@NotNull List<? extends BaseImageAndVideoModel> newModels) {
        Intrinsics.checkParameterIsNotNull(newModels, "newModels");
        // items are matched by id; the remaining arguments fall back to their defaults
        DiffUtilsKt.dispatchUpdates(this, new ListDiffCallback<>(this.models, newModels, (Function1) ModelIdReference.idProperty, null, null, 24, null));
        // The swap comes after the diff call so the callback compares the old list with the new
        // one; the new list is stored by reference, not copied.
        this.models = newModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageAndVideoViewHolder) holder, position);
    }
}
