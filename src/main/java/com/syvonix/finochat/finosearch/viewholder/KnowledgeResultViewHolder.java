/*
 * Binds a knowledge search hit into a row: a fixed local icon chosen by the hit's type, plus its
 * title and description as plain text with no highlighting.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.KnowledgeResult;
import com.syvonix.finochat.finosearch.model.SearchItem;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class KnowledgeResultViewHolder extends SearchResultViewHolder {
    
    private final ImageView avatarView;
    
    private final TextView titleView;
    
    private final TextView descriptionView;
    
    public KnowledgeResultViewHolder(final @NotNull View itemView) {
        super(itemView);
        this.avatarView = itemView.findViewById(R.id.iv_avatar);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.descriptionView = itemView.findViewById(R.id.tv_description);
    }
    
    @Override
    public void bind(@NotNull SearchItem searchResult, int position) {
        // Only KnowledgeResult items may be bound here; any other item fails the cast.
        final KnowledgeResult knowledge = (KnowledgeResult) searchResult;
        final int resId;
        ImageView avatar = avatarView;
        // Intrinsics.areEqual handles null, so a null type falls through to the default image
        // instead of throwing.
        if (Intrinsics.areEqual(knowledge.getType(), "knowledge_base")) {
            resId = R.drawable.zhi_n;
        } else {
            resId = R.drawable.def_url_image;
        }
        // Glide loads the drawable resource id into the view, which replaces any image left from a
        // recycled row.
        Glide.with(avatar.getContext()).load(resId).into(avatar);
        TextView title = titleView;
        title.setText(knowledge.getTitle());
        TextView description = descriptionView;
        description.setText(knowledge.getDescription());
    }
    
}
