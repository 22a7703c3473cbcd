/*
 * Binds one row of the mention candidate list: the "@all" entry gets a fixed drawable, and every
 * other user gets an avatar loaded by their fcid. In both cases the username text is then set to
 * the display name. AtUserHelper registers the single shared INSTANCE as the row binder for
 * R.layout.item_user.
 */
package com.syvonix.finowork.notice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finowork.R;
import com.syvonix.finowork.model.AtUser;
import com.makeramen.roundedimageview.RoundedImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class AtUserViewBinder extends Lambda implements Function3 {
    /**
     * Holds no fields, so one instance serves every row and every adapter.
     */
    public static final AtUserViewBinder INSTANCE = new AtUserViewBinder();

    @Override
    public Object invoke(Object holder, Object data, Object index) {
        // Adapts the generic three-argument function call to the typed bindItem. The index is
        // unboxed from a Number.
        this.bindItem((RecyclerView.ViewHolder)holder, (AtUser)data, ((Number)index).intValue());
        return Unit.INSTANCE;
    }

    public final void bindItem(@NotNull RecyclerView.ViewHolder holder, @NotNull AtUser data, int index) {
        Intrinsics.checkParameterIsNotNull(holder, "$receiver");
        Intrinsics.checkParameterIsNotNull(data, "data");
        View itemView;
        // "@all" is the fixed id that AtUserHelper gives the everyone entry, which has no real
        // user to load an avatar for.
        if (Intrinsics.areEqual(data.getFcid(), "@all")) {
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            ((RoundedImageView)itemView.findViewById(R.id.avatar)).setImageResource(R.drawable.fc_ic_at_all);
        } else {
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            RoundedImageView avatar = (RoundedImageView)itemView.findViewById(R.id.avatar);
            Intrinsics.checkExpressionValueIsNotNull(avatar, "itemView.avatar");
            ImageView avatarView = (ImageView)avatar;
            String fcid = data.getFcid();
            // The avatar is looked up by fcid rather than by the AtUser avatar field.
            ImageLoaders.userAvatarLoader().loadDefault(avatarView.getContext(), fcid, avatarView);
        }

        // Shared tail: both branches end up setting the name text.
        itemView = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        TextView username = (TextView)itemView.findViewById(R.id.username);
        Intrinsics.checkExpressionValueIsNotNull(username, "itemView.username");
        username.setText((CharSequence)data.getName());
    }

    AtUserViewBinder() {
        // Arity 3 matches the holder, data and index arguments of invoke.
        super(3);
    }
}
