package com.syvonix.finochat.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import d.w;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syvonix.finochat.sdkcommon.R;

/**
 * Grid adapter for function items; a click passes the bound item to the optional callback.
 */
public final class KeyboardFuncAdapter extends RecyclerView.Adapter {

    private final d.g.a.b_2<FuncItem, w> onItemClick;

    private final List<FuncItem> items;

    private final LayoutInflater inflater;

    /**
     * Static accessor for the click callback, which may be null.
     */
    public static final d.g.a.b_2 getItemClickListener(KeyboardFuncAdapter adapter) {
        return adapter.onItemClick;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is passed in as the position and is not used for inflation.
        return (RecyclerView.ViewHolder) inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FuncViewHolder) holder, position);
    }

    @NotNull
    public FuncViewHolder inflateItem(@NotNull ViewGroup parent, int position) {
        d.g.b.l.b(parent, "parent");
        // attachToRoot is false so the RecyclerView can add the view itself.
        View view = this.inflater.inflate(R.layout.item_keyboard_func, parent, false);
        d.g.b.l.a(view, "mInflater.inflate(R.layo…oard_func, parent, false)");
        return new FuncViewHolder(view);
    }

    public void bindItem(@NotNull FuncViewHolder holder, int position) {
        d.g.b.l.b(holder, "holder");
        // The listener keeps this item, so every rebind must set a new listener to match the new
        // position.
        final FuncItem item = this.items.get(position);
        holder.getIconView().setImageResource(item.getIcon());
        holder.getNameView().setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                w unit;
                d.g.a.b_2 listener = getItemClickListener(KeyboardFuncAdapter.this);
                // With no callback given, a click does nothing.
                if (listener != null) {
                    unit = (w) listener.invoke(item);
                } else {
                    unit = null;
                }
            }
        });
    }

    public KeyboardFuncAdapter(@NotNull Context context, @NotNull List<FuncItem> mItems,
                               @Nullable d.g.a.b_2<? super FuncItem, w> onItemClick) {
        d.g.b.l.b(context, "context");
        d.g.b.l.b(mItems, "mItems");
        this.items = mItems;
        this.onItemClick = (d.g.a.b_2<FuncItem, w>) onItemClick;

        LayoutInflater from = LayoutInflater.from(context);
        d.g.b.l.a(from, "LayoutInflater.from(context)");
        this.inflater = from;
    }

    public static final class FuncViewHolder extends RecyclerView.ViewHolder {

        @NotNull
        private ImageView iconView;

        @NotNull
        private TextView nameView;

        public FuncViewHolder(@NotNull View itemView) {
            super(itemView);
            d.g.b.l.b(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.image);
            d.g.b.l.a(findViewById, "itemView.findViewById(R.id.image)");
            this.iconView = (ImageView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.name);
            d.g.b.l.a(findViewById2, "itemView.findViewById(R.id.name)");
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
