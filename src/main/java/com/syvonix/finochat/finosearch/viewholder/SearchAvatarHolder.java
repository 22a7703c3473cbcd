/*
 * Binds an applet search hit as a row with an avatar and a title. When the hit's extra text is not
 * blank, the title is highlighted with it through the base class helper. The avatar loads through
 * the shared ImageLoader. A tap asks the service locator's applet manager to start the applet by
 * the hit's id.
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

public final class SearchAvatarHolder extends SearchResultViewHolder {
    private final ImageView avatarView;
    private final TextView titleView;

    public SearchAvatarHolder(@NotNull View itemView) {
        super(itemView);
        this.avatarView = (ImageView)itemView.findViewById(R.id.iv_avatar);
        this.titleView = (TextView)itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(@NotNull SearchItem searchResult, int position) {
        // The item must be an AppletResult, or this cast throws ClassCastException.
        final AppletResult result = (AppletResult)searchResult;
        CharSequence extra = (CharSequence)result.getExtra();
        boolean noKeyword;
        // A null, empty or whitespace-only extra shows the plain title with no highlight.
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
            // The extra text is the keyword, and every case-insensitive match of it in the title
            // is colored.
            this.highlightText(title, keyword, this.titleView);
        }

        ImageLoader imageLoader = ImageLoaders.getImageLoader();
        imageLoader.load(this.itemView.getContext(), result.getAvatar(), this.avatarView);
        // A new listener is set on every bind, so a recycled row always opens the applet of the
        // item it now shows. The listener reads the captured final result.
        this.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                IFinAppletManager appletManager = serviceLocator.getFinAppletManager();
                View view = SearchAvatarHolder.this.itemView;
                appletManager.startApp(view.getContext(), result.getId());
            }
        }));
    }
}
