/*
 * Singleton three-argument function that SharePopupWindow passes to MultiTypeAdapter.registerType
 * with the share row layout. invoke casts the holder and data, unboxes the position and calls
 * bind, which rejects a null holder or data and hands the ShareIntentWrapper to the holder's
 * bindData; the position is ignored and Unit is returned.
 */
package com.syvonix.finochat.mine.view;

import com.syvonix.finochat.model.share.ShareIntentWrapper;
import com.syvonix.finochat.widget.ShareViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ItemBinder extends Lambda implements Function3 {
    public static final ItemBinder INSTANCE = new ItemBinder();

    ItemBinder() {
        super(3);
    }

    @Override
    public Object invoke(Object holder, Object data, Object position) {
        bind((ShareViewHolder) holder, (ShareIntentWrapper) data, ((Number) position).intValue());
        return Unit.INSTANCE;
    }

    public final void bind(@NotNull ShareViewHolder receiver, @NotNull ShareIntentWrapper data, int position) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(data, "data");
        receiver.bindData(data);
    }
}
