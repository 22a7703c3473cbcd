/*
 * Binds one recently used applet to a row of the horizontal item layout by loading its icon with
 * Glide into iv_icon and writing its name into tv_name. The position argument is not used.
 */
package com.syvonix.finoapplet.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvonix.finoapplet.R;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finochat.modules.base.MultiTypeAdapter.SimpleViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class HorizontalItemBinder extends Lambda implements Function3 {
    public static final HorizontalItemBinder INSTANCE = new HorizontalItemBinder();

    HorizontalItemBinder() {
        super(3);
    }

    @Override
    public Object invoke(Object holder, Object applet, Object position) {
        bind((SimpleViewHolder) holder, (Applet) applet, ((Number) position).intValue());
        return Unit.INSTANCE;
    }

    public final void bind(@NotNull SimpleViewHolder simpleViewHolder, @NotNull Applet applet, int i) {
        ImageView imageView = (ImageView) simpleViewHolder.itemView.findViewById(R.id.iv_icon);
        // A null icon is replaced by an empty string so load always receives a String.
        String icon = applet.getIcon();
        if (icon == null) {
            icon = "";
        }
        int fc_default_applet_avatar = R.drawable.fc_default_applet_avatar;
        // The default avatar covers the loading, error and fallback cases, and override(70)
        // requests a 70 by 70 pixel image.
        RequestOptions requestOptions = new RequestOptions().placeholder(fc_default_applet_avatar)
                .error(fc_default_applet_avatar).fallback(fc_default_applet_avatar).override(70).autoClone();
        // The request is bound to the image view, so rebinding a recycled row replaces its earlier
        // load.
        Glide.with(imageView).load(icon).apply(requestOptions).into(imageView);
        TextView textView = (TextView) simpleViewHolder.itemView.findViewById(R.id.tv_name);
        textView.setText(applet.getName());
    }
}
