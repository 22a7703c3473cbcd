/*
 * Binds an applet search hit as a fuller row with avatar, title, description and an optional tag.
 * The title is highlighted with the hit's extra text when that text is not blank. The avatar loads
 * through the shared ImageLoader, and the tag is shown only when it has non-blank text. A tap
 * starts the applet by id through the service locator's applet manager.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.AppletResult;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.ImageLoader;
import com.syvonix.finochat.sdk.IFinAppletManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class SearchResultHolder extends SearchResultViewHolder {
    private final ImageView avatarView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView tagView;

    public SearchResultHolder(@NotNull View itemView) {
        super(itemView);
        this.avatarView = (ImageView)itemView.findViewById(R.id.avatar);
        this.titleView = (TextView)itemView.findViewById(R.id.title);
        this.descriptionView = (TextView)itemView.findViewById(R.id.description);
        this.tagView = (TextView)itemView.findViewById(R.id.tag);
    }

    @Override
    public void bind(@NotNull SearchItem searchResult, int position) {
        // The item must be an AppletResult, or this cast throws ClassCastException.
        final AppletResult result = (AppletResult)searchResult;
        CharSequence extra = (CharSequence)result.getExtra();
        boolean noKeyword;
        // A null, empty or whitespace-only extra shows the plain title. Otherwise the extra is
        // matched in the title without regard to case and colored.
        if (extra != null && !StringsKt.isBlank(extra)) {
            noKeyword = false;
        } else {
            noKeyword = true;
        }

        if (noKeyword) {
            this.titleView.setText(result.getTitle());
        } else {
            String title = result.getTitle();
            String keyword = result.getExtra();
            this.highlightText(title, keyword, this.titleView);
        }

        ImageLoader imageLoader = ImageLoaders.getImageLoader();
        imageLoader.load(this.itemView.getContext(), result.getAvatar(), this.avatarView);
        this.descriptionView.setText(result.getDescription());
        // A blank tag is made INVISIBLE, so it still takes up its space and the row layout keeps
        // its shape. The else branch sets VISIBLE again, because a recycled row may have hidden
        // the tag for an earlier item.
        if (StringsKt.isBlank((CharSequence) result.getTag())) {
            this.tagView.setVisibility(View.INVISIBLE);
        } else {
            this.tagView.setVisibility(View.VISIBLE);
            this.tagView.setText(result.getTag());
        }

        // The listener is replaced on every bind, so a tap opens the applet of the row's current
        // item, not an earlier one.
        this.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                IFinAppletManager appletManager = serviceLocator.getFinAppletManager();
                View view = SearchResultHolder.this.itemView;
                appletManager.startApp(view.getContext(), result.getId());
            }
        }));
    }
}
