/*
 * Tap handler for the favourite-applet list. AppletActivity passes it to registerType with that
 * list's RecyclerView. Each call launches the tapped applet by its id through FinoChatClient's
 * applet manager, using the RecyclerView's context.
 */
package com.syvonix.finoapplet.view;

import android.support.v7.widget.RecyclerView;

import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finochat.modules.base.MultiTypeAdapter.SimpleViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class FavouriteAppletStarter extends Lambda implements Function3 {
    final RecyclerView $recyclerView;

    FavouriteAppletStarter(RecyclerView recyclerView) {
        super(3);
        this.$recyclerView = recyclerView;
    }

    /**
     * Casts the holder and applet and unboxes the position; startApplet uses only the applet.
     */
    @Override
    public Object invoke(Object holder, Object applet, Object position) {
        startApplet((SimpleViewHolder) holder, (Applet) applet, ((Number) position).intValue());
        return Unit.INSTANCE;
    }

    public final void startApplet(@NotNull SimpleViewHolder simpleViewHolder, @NotNull Applet applet, int i) {
        FinoChatClient instance = FinoChatClient.getInstance();
        instance.getAppletManager().startApp(this.$recyclerView.getContext(), applet.getId());
    }
}
