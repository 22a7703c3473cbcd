/*
 * Shows one page of function items in a RecyclerView, inflating a row per item that holds an icon
 * and a name label. The click callback is optional. Each bound row gets a click listener that
 * reads the callback through a static accessor and passes it the row's item, or does nothing when
 * the callback is null. The items list is used as given, so its size and order decide what is
 * shown.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syvonix.finochat.sdkcommon.R;

public final class KeyboardFuncAdapter extends RecyclerView.Adapter {

    private final kotlin.jvm.functions.Function1<FuncItem, kotlin.Unit> onItemClick;

    private final List<FuncItem> items;

    private final LayoutInflater inflater;

    /**
     * Static accessor that lets the anonymous click listener read the private callback field.
     */
    public static final kotlin.jvm.functions.Function1 getItemClickListener(KeyboardFuncAdapter adapter) {
        return adapter.onItemClick;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is passed on as inflateItem's position parameter, which inflateItem
        // ignores, so every row uses the same layout.
        return (RecyclerView.ViewHolder) inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FuncViewHolder) holder, position);
    }

    @NotNull
    public FuncViewHolder inflateItem(@NotNull ViewGroup parent, int position) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed so
        // the layout's parameters are resolved against it.
        View view = this.inflater.inflate(R.layout.item_keyboard_func, parent, false);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(view, "mInflater.inflate(R.layo…oard_func, parent, false)");
        return new FuncViewHolder(view);
    }

    public void bindItem(@NotNull FuncViewHolder holder, int position) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Captured as final so the listener reports the item bound here. Each rebind of a recycled
        // holder replaces the listener, so clicks match the row's current item.
        final FuncItem item = this.items.get(position);
        holder.getIconView().setImageResource(item.getIcon());
        holder.getNameView().setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                kotlin.Unit unit;
                kotlin.jvm.functions.Function1 listener = getItemClickListener(KeyboardFuncAdapter.this);
                // The callback is read at click time; with no callback set, the click is ignored.
                if (listener != null) {
                    unit = (kotlin.Unit) listener.invoke(item);
                } else {
                    unit = null;
                }
            }
        });
    }

    public KeyboardFuncAdapter(@NotNull Context context, @NotNull List<FuncItem> mItems,
                               @Nullable kotlin.jvm.functions.Function1<? super FuncItem, kotlin.Unit> onItemClick) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(mItems, "mItems");
        this.items = mItems;
        this.onItemClick = (kotlin.jvm.functions.Function1<FuncItem, kotlin.Unit>) onItemClick;

        // Obtained once here and reused for every row.
        LayoutInflater from = LayoutInflater.from(context);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(context)");
        this.inflater = from;
    }

    public static final class FuncViewHolder extends RecyclerView.ViewHolder {

        @NotNull
        private ImageView iconView;

        @NotNull
        private TextView nameView;

        public FuncViewHolder(@NotNull View itemView) {
            super(itemView);
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // The item layout must contain an ImageView with id image and a TextView with id name.
            // A missing view fails the not-null check with IllegalStateException, and a view of
            // the wrong type fails the cast.
            View findViewById = itemView.findViewById(R.id.image);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.image)");
            this.iconView = (ImageView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.name);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.name)");
            this.nameView = (TextView) findViewById2;
        }

        @NotNull
        public final ImageView getIconView() {
            return this.iconView;
        }

        @NotNull
        public final TextView getNameView() {
            return this.nameView;
        }
    }
}
