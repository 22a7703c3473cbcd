/*
 * Handles a successful favorite request by showing the favorite-success toast on the stored
 * context. The response body is ignored.
 */
package com.syvonix.finochat.repository.netdisk;

import android.content.Context;

import com.syvonix.finochat.model.space.FileRsp;
import com.syvonix.finochat.sdkcommon.R;

import io.reactivex.functions.Consumer;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;

final class FavoriteToastConsumer<T> implements Consumer {
    FavoriteToastConsumer(Context context) {
        this.context = context;
    }

    final Context context;

    public final void showFavoriteSuccess(@NotNull FileRsp it) {
        ToastsKt.toast(this.context, R.string.favorite_success);
    }

    @Override
    public void accept(Object o) {
        // The cast throws ClassCastException if the item is not a FileRsp, so the toast is never
        // shown in that case.
        showFavoriteSuccess((FileRsp) o);
    }
}
