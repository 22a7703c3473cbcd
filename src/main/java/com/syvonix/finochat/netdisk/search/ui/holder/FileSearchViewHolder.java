/*
 * Binds one FileTypeFilter to a list row. bind writes the filter's name into the tv_name text view
 * and forwards row clicks to the listener set through setListener. The listener is read at click
 * time, so it can be set before or after bind; a click with no listener set is dropped.
 */
package com.syvonix.finochat.netdisk.search.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 搜索首页列表item ViewHolder
 * 视图填充 点击事件
 */
public final class FileSearchViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null until setListener is called.
     */
    private OnItemClickListener listener;
    private final TextView nameView;

    public final void setListener(@NotNull OnItemClickListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "l");
        this.listener = listener;
    }

    public final void bind(@NotNull final FileTypeFilter filter) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        TextView textView = this.nameView;
        Intrinsics.checkExpressionValueIsNotNull((Object) textView, "tvName");
        textView.setText(filter.getName());
        // Clicks are throttled to at most one per second
        RxView.clicks(this.itemView).throttleFirst(1L, TimeUnit.SECONDS).subscribe((Consumer) new Consumer<Object>() {
            @Override
            public final void accept(Object event) {
                // Read when the click arrives rather than captured in bind, so a listener replaced
                // later is the one notified.
                FileSearchViewHolder.OnItemClickListener currentListener = FileSearchViewHolder.this.listener;
                if (currentListener != null) {
                    currentListener.onItemClick((FileTypeFilter) filter);
                }
            }
        });
    }

    /**
     * Looks up tv_name once here, so bind does not search the view tree on every rebind.
     */
    public FileSearchViewHolder(@NotNull View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "itemView");
        this.nameView = (TextView) view.findViewById(R.id.tv_name);
    }

    /**
     * Receives the whole FileTypeFilter, so a handler can read its type key as well as the shown
     * name.
     */
    public interface OnItemClickListener {
        void onItemClick(@NotNull FileTypeFilter fileTypeFilter);
    }
}
