/*
 * Fills one favourites grid cell. bindItem writes the applet name into tv_name and loads the icon
 * URL into the rounded iv_icon with Glide. a is the three-argument entry point: it unboxes the
 * holder, the Applet and the position and forwards them to bindItem.
 */
package com.syvonix.finoapplet.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e.a_2;
import com.bumptech.glide.e.h;
import com.syvonix.finoapplet.AppletResources;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import d.g.a.q;
import d.g.b.l;
import d.g.b.m;
import d.w;

import org.jetbrains.annotations.NotNull;

final class FavouriteItemBinder extends m implements q {
    public static final FavouriteItemBinder INSTANCE = new FavouriteItemBinder();

    FavouriteItemBinder() {
        super(3);
    }

    @Override
    public Object a(Object obj, Object obj2, Object obj3) {
        // The position arrives boxed and is unboxed through Number. bindItem itself does not use
        // it.
        bindItem((MultiTypeAdapter.SimpleViewHolder) obj, (Applet) obj2, ((Number) obj3).intValue());
        return w.a;
    }

    public final void bindItem(@NotNull MultiTypeAdapter.SimpleViewHolder $receiver, @NotNull Applet data, int position) {
        l.b($receiver, "$receiver");
        l.b(data, "data");
        // The views are looked up inside the cell's own itemView, so each call binds only that
        // recycled cell.
        TextView textView = (TextView) $receiver.itemView.findViewById(AppletResources.Id.tv_name);
        l.a(textView, "itemView.tv_name");
        textView.setText((CharSequence) data.getName());
        RoundedImageView roundedImageView = (RoundedImageView) $receiver.itemView.findViewById(AppletResources.Id.iv_icon);
        l.a(roundedImageView, "itemView.iv_icon");
        String icon = data.getIcon();
        // A null icon is replaced with a String before it is passed to load.
        if (icon == null) {
            icon = "";
        }
        // The same default applet avatar drawable is passed to three of the option calls.
        Object options = ((h) new h().a(AppletResources.Drawable.fc_default_applet_avatar).c(AppletResources.Drawable.fc_default_applet_avatar).b(AppletResources.Drawable.fc_default_applet_avatar).e(70)).m();
        l.a(options, "RequestOptions()\n       \u2026\n            .autoClone()");
        // Glide ties the request to the lifecycle it finds for the image view. into replaces any
        // earlier request on the same view, so a recycled cell does not keep showing the previous
        // applet's icon.
        Glide.with((View) roundedImageView).load(icon).apply((a_2) (h) options).into((ImageView) roundedImageView);
    }
}
