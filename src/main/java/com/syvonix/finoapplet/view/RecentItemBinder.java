/*
 * Fills one recently-used grid cell. It writes the applet name into tv_name and loads the icon URL
 * into the rounded iv_icon with Glide, using request options that fall back to a default avatar.
 * invoke unboxes the holder, the Applet and the position and forwards them to bindItem.
 */
package com.syvonix.finoapplet.view;

import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvonix.finoapplet.R;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

final class RecentItemBinder extends Lambda implements Function3 {
    public static final RecentItemBinder INSTANCE = new RecentItemBinder();

    RecentItemBinder() {
        super(3);
    }

    @Override
    public Object invoke(Object holder, Object applet, Object position) {
        // The position arrives boxed and is unboxed through Number. bindItem itself does not use
        // it.
        bindItem((MultiTypeAdapter.SimpleViewHolder) holder, (Applet) applet, ((Number) position).intValue());
        return Unit.INSTANCE;
    }

    public final void bindItem(@NotNull MultiTypeAdapter.SimpleViewHolder holder, @NotNull Applet data, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "$receiver");
        Intrinsics.checkParameterIsNotNull(data, "data");
        // The views are looked up inside the cell's own itemView, so each call binds only that
        // recycled cell.
        TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_name);
        Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tv_name");
        textView.setText(data.getName());
        RoundedImageView roundedImageView = (RoundedImageView) holder.itemView.findViewById(R.id.iv_icon);
        Intrinsics.checkExpressionValueIsNotNull(roundedImageView, "itemView.iv_icon");
        String icon = data.getIcon();
        // A null icon is replaced with a String, so Glide's fallback image, which applies to a
        // null model, is never reached from here.
        if (icon == null) {
            icon = "";
        }
        // The default avatar shows while loading and on failure. override(70) sizes the decoded
        // image to 70 by 70 pixels whatever the cell size is. autoClone makes any later change to
        // these options produce a copy instead of altering this object.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.fc_default_applet_avatar).error(R.drawable.fc_default_applet_avatar).fallback(R.drawable.fc_default_applet_avatar).override(70).autoClone();
        Intrinsics.checkExpressionValueIsNotNull(options, "RequestOptions()\n       \u2026\n            .autoClone()");
        // Glide ties the request to the lifecycle it finds for the image view. into replaces any
        // earlier request on the same view, so a recycled cell does not keep showing the previous
        // applet's icon.
        Glide.with(roundedImageView).load(icon).apply(options).into(roundedImageView);
    }
}
