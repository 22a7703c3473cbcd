package com.syvonix.finochat.repository.netdisk;

import android.content.Context;

import com.syvonix.finochat.model.space.FileRsp;
import com.syvonix.finochat.sdkcommon.AppResources;

import io.b.d.Consumer;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the favorite-success toast. The response content is not read.
 */
final class FavoriteToastConsumer<T> implements Consumer {
    FavoriteToastConsumer(Context context) {
        this.context = context;
    }

    final Context context;

    public final void showFavoriteSuccess(@NotNull FileRsp it) {
        ToastsKt.toast(this.context, AppResources.StringRes.favorite_success);
    }

    @Override
    public void accept(Object o) {
        showFavoriteSuccess((FileRsp) o);
    }
}
