/*
 * Binds a search result row so that a tap reports the result's type and matched string to a
 * chat-select listener, which can be set or replaced after construction.
 */
package com.syvonix.finochat.finocontacts.contact.forward.adapter.holder;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.ForwardSearchAdapter;
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemClickHolder extends SearchResultViewHolder {

    /**
     * Read when the tap arrives, not at bind time, so a listener set after bind still gets later
     * taps. When it is null, taps are dropped without effect.
     */
    @Nullable
    private ForwardSearchAdapter.ChatSelectListener listener;

    public ItemClickHolder(@NotNull View itemView) {
        super(itemView);
    }

    @Nullable
    public final ForwardSearchAdapter.ChatSelectListener getListener() {
        return listener;
    }

    public final void setListener(@Nullable ForwardSearchAdapter.ChatSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void bind(@NotNull SearchResult searchResult, int position) {

        // throttleFirst passes the first click and drops the rest for 300 ms: taps at 0, 100 and
        // 350 ms give callbacks at 0 and 350 ms.
        RxView.clicks(itemView)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe((Object t) -> {
                    ForwardSearchAdapter.ChatSelectListener l = getListener();
                    if (l != null) {
                        l.onChatSelected(searchResult.getType(), searchResult.getMatchedString());
                    }
                });
    }
}
