/*
 * Handles item clicks in the favourites grid. invoke unboxes the holder, the Applet and the
 * position. onItemClick then asks FinoChatClient's applet manager to start the clicked applet by
 * id, using the Context of the RecyclerView captured at construction.
 */
package com.syvonix.finoapplet.view;

import android.support.v7.widget.RecyclerView;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.sdk.FinoChatClient;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

final class FavouriteAppletClickHandler extends Lambda implements Function3 {
    /**
     * Kept only for its Context, which is used to start the applet.
     */
    final RecyclerView $myApplets;

    FavouriteAppletClickHandler(RecyclerView $myApplets) {
        // Arity 3 matches the holder, applet and position that invoke receives.
        super(3);
        this.$myApplets = $myApplets;
    }

    @Override
    public Object invoke(Object holder, Object applet, Object position) {
        // The position arrives boxed, so it is unboxed through Number before it is passed on.
        onItemClick((MultiTypeAdapter.SimpleViewHolder) holder, (Applet) applet, ((Number) position).intValue());
        return Unit.INSTANCE;
    }

    public final void onItemClick(@NotNull MultiTypeAdapter.SimpleViewHolder holder, @NotNull Applet data, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "$receiver");
        Intrinsics.checkParameterIsNotNull(data, "data");
        FinoChatClient finoChatClient = FinoChatClient.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(finoChatClient, "FinoChatClient.getInstance()");
        // The applet is identified only by getId; the holder and the position play no part in what
        // starts.
        finoChatClient.getAppletManager().startApp(this.$myApplets.getContext(), data.getId());
    }
}
