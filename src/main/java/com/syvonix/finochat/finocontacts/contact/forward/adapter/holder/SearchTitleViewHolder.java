/*
 * Shows a section title row for catalog results, with a divider that separates it from the rows
 * above.
 */
package com.syvonix.finochat.finocontacts.contact.forward.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.search.CatalogResult;
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult;
import com.syvonix.finochat.util.ViewExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SearchTitleViewHolder extends SearchResultViewHolder {
    private final View divider;
    private final TextView titleView;

    public SearchTitleViewHolder(@NotNull View itemView) {
        super(itemView);
        this.divider = itemView.findViewById(R.id.divider_top);
        this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(@NotNull SearchResult searchResult, int position) {
        Intrinsics.checkParameterIsNotNull(searchResult, "searchResult");
        View topDivider = this.divider;
        Intrinsics.checkExpressionValueIsNotNull(topDivider, "topDivider");
        // The divider is hidden only at position 0. The first title in the list therefore has no
        // line above it, while later titles do.
        ViewExtensionsKt.setVisible(topDivider, position != 0);


        // Throws ClassCastException if a non-catalog result is bound here. The adapter builds this
        // holder only for the "catalog" type.
        CatalogResult catalog = (CatalogResult) searchResult;
        TextView tvTitle = this.titleView;
        Intrinsics.checkExpressionValueIsNotNull(tvTitle, "tvTitle");
        tvTitle.setText(catalog.getTitle());
    }
}
