/*
 * Used for KnowledgeResult items. bind reads the hit's matched text, title, description, image and
 * URL, and the tap handler passes the URL and title to WebViewActivity's launcher.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.finochat.finosearch.model.KnowledgeResult;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.repository.image.ImageLoaders;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Binds a web (knowledge-base) hit: title highlighted by the matched text when that text is present, description,
 * image, and a tap that opens the URL in WebViewActivity.
 */
public final class WebResultViewHolder extends SearchResultViewHolder {
    
    public WebResultViewHolder(final @NotNull View itemView) {
        super(itemView);
        this.avatarView = itemView.findViewById(R.id.avatar);
        this.titleView = itemView.findViewById(R.id.title);
        this.descriptionView = itemView.findViewById(R.id.description);
    }
    
    private final ImageView avatarView;
    
    private final TextView titleView;
    
    private final TextView descriptionView;
    
    @Override
    public void bind(@NotNull SearchItem searchResult, int position) {
        // Only KnowledgeResult items may be bound here; any other item fails the cast.
        final KnowledgeResult knowledge = (KnowledgeResult) searchResult;
        // A blank matched string gives nothing to highlight, so the title is set directly.
        if (StringsKt.isBlank(knowledge.getMatchedStr())) {
            titleView.setText(knowledge.getTitle());
        } else {
            highlightText(knowledge.getTitle(), knowledge.getMatchedStr(), titleView);
        }
        
        TextView description = descriptionView;
        description.setText(knowledge.getDescription());
        // The image comes from the hit's own image reference through the general image loader,
        // unlike the fixed icons in KnowledgeResultViewHolder.
        ImageLoaders.getImageLoader().load(itemView.getContext(), knowledge.getImage(), avatarView);
        // The listener is reset on each bind, so a recycled row opens the URL of the hit it
        // currently shows, with that hit's title passed along.
        itemView.setOnClickListener(it -> {
            WebViewActivity.Launcher launcher = WebViewActivity.launcher;
            Context context = itemView.getContext();
            launcher.start(context, knowledge.getUrl(), knowledge.getTitle(), 0, null, false);
        });
    }

}
