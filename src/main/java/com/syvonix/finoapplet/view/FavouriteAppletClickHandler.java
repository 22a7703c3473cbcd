package com.syvonix.finoapplet.view;

import android.support.v7.widget.RecyclerView;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.sdk.FinoChatClient;

import d.g.a.q;
import d.g.b.l;
import d.g.b.m;
import d.w;

import org.jetbrains.annotations.NotNull;

/**
 * Click callback for the favourites grid. It launches the tapped applet by its id, with the same
 * behavior as the recent-list handler.
 */
final class FavouriteAppletClickHandler extends m implements q {
    final RecyclerView $myApplets;

    FavouriteAppletClickHandler(RecyclerView $myApplets) {
        super(3);
        this.$myApplets = $myApplets;
    }

    @Override
    public Object a(Object obj, Object obj2, Object obj3) {
        onItemClick((MultiTypeAdapter.SimpleViewHolder) obj, (Applet) obj2, ((Number) obj3).intValue());
        return w.a;
    }

    public final void onItemClick(@NotNull MultiTypeAdapter.SimpleViewHolder $receiver, @NotNull Applet data, int position) {
        l.b($receiver, "$receiver");
        l.b(data, "data");
        FinoChatClient finoChatClient = FinoChatClient.getInstance();
        l.a(finoChatClient, "FinoChatClient.getInstance()");
        // The context comes from the captured RecyclerView, not from the adapter item.
        finoChatClient.getAppletManager().startApp(this.$myApplets.getContext(), data.getId());
    }
}
