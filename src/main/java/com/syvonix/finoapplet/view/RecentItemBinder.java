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

/**
 * Binds one applet into a drawer grid cell: its name plus an icon loaded with Glide.
 */
final class RecentItemBinder extends m implements q {
    public static final RecentItemBinder INSTANCE = new RecentItemBinder();

    RecentItemBinder() {
        super(3);
    }

    @Override
    public Object a(Object obj, Object obj2, Object obj3) {
        bindItem((MultiTypeAdapter.SimpleViewHolder) obj, (Applet) obj2, ((Number) obj3).intValue());
        return w.a;
    }

    public final void bindItem(@NotNull MultiTypeAdapter.SimpleViewHolder $receiver, @NotNull Applet data, int position) {
        l.b($receiver, "$receiver");
        l.b(data, "data");
        TextView textView = (TextView) $receiver.itemView.findViewById(AppletResources.Id.tv_name);
        l.a(textView, "itemView.tv_name");
        textView.setText((CharSequence) data.getName());
        RoundedImageView roundedImageView = (RoundedImageView) $receiver.itemView.findViewById(AppletResources.Id.iv_icon);
        l.a(roundedImageView, "itemView.iv_icon");
        String icon = data.getIcon();
        // A null icon becomes an empty string so the loader receives a non-null model and shows
        // the fallback image.
        if (icon == null) {
            icon = "";
        }
        // The default avatar serves as placeholder, error and fallback image, so a cell never
        // stays blank. The icon is requested at 70 px.
        Object options = ((h) new h().a(AppletResources.Drawable.fc_default_applet_avatar).c(AppletResources.Drawable.fc_default_applet_avatar).b(AppletResources.Drawable.fc_default_applet_avatar).e(70)).m();
        l.a(options, "RequestOptions()\n       \u2026\n            .autoClone()");
        Glide.with((View) roundedImageView).load(icon).apply((a_2) (h) options).into((ImageView) roundedImageView);
    }
}
