/*
 * Binds a catalog header row, showing its title and showing the top divider on every row except
 * the first.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.CatalogResult;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.finochat.util.ViewExtensionsKt;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"CheckResult"})
public final class SearchDividerHolder extends SearchResultViewHolder {
    private final View topDivider;
    private final TextView titleView;

    public SearchDividerHolder(@NotNull View itemView) {
        super(itemView);
        this.topDivider = itemView.findViewById(R.id.divider_top);
        this.titleView = (TextView)itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(@NotNull SearchItem searchResult, int position) {
        // The item must be a CatalogResult, or this cast throws ClassCastException.
        CatalogResult catalog = (CatalogResult)searchResult;
        // Position 0 hides the divider so the list does not begin with a line, and every other
        // position shows it.
        ViewExtensionsKt.setVisible(this.topDivider, position != 0);

        this.titleView.setText(catalog.getTitle());
    }
}
