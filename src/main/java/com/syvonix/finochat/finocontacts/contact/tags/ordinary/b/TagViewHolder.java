/*
 * Holds the avatar image, name text and delete icon of one RecyclerView row. They are looked up
 * once when the holder is built, so an adapter can bind each row through the getters without
 * searching the view tree again.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.b;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TagViewHolder extends RecyclerView.ViewHolder {

    @NotNull
    private final ImageView avatar;
    @NotNull
    private final TextView name;
    @NotNull
    private final ImageView deleteIcon;

    @NotNull
    public final ImageView getAvatar() {
        return this.avatar;
    }

    @NotNull
    public final TextView getName() {
        return this.name;
    }

    @NotNull
    public final ImageView getDeleteIcon() {
        return this.deleteIcon;
    }

    /**
     * The row view must contain ids iv_avatar, tv_name and delete, as ImageView, TextView and
     * ImageView. A missing id fails the null check and a view of another type fails the cast, both
     * during construction.
     */
    public TagViewHolder(@NotNull View view) {
        // Java requires the superclass call first, so the null check on view can only run after
        // the base ViewHolder already has it.
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        View avatarView = view.findViewById(R.id.iv_avatar);
        Intrinsics.checkExpressionValueIsNotNull(avatarView, "view.findViewById(R.id.iv_avatar)");
        avatar = (ImageView)avatarView;
        View nameView = view.findViewById(R.id.tv_name);
        Intrinsics.checkExpressionValueIsNotNull(nameView, "view.findViewById(R.id.tv_name)");
        name = (TextView)nameView;
        View deleteView = view.findViewById(R.id.delete);
        Intrinsics.checkExpressionValueIsNotNull(deleteView, "view.findViewById(R.id.delete)");
        deleteIcon = (ImageView)deleteView;
    }
}
