/*
 * Handles the first tick that passes RoomExistsPredicate in openApplet: it disposes the polling
 * subscription, then opens the room activity through ARouter with the room id as an extra.
 */
package com.syvonix.finoapplet.service.impl;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

import kotlin.jvm.internal.Ref;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class NavigateToRoomConsumer<T> implements Consumer<Long> {
    final Ref.ObjectRef disposableRef;
    final String roomId;
    final Context context;

    NavigateToRoomConsumer(Ref.ObjectRef disposableRef, String roomId, Context context) {
        this.disposableRef = disposableRef;
        this.roomId = roomId;
        this.context = context;
    }

    /**
     * The tick value is ignored. Disposing first keeps later ticks that also pass the filter from
     * navigating a second time.
     */
    public final void navigateToRoom(Long tick) {
        Disposable disposable = (Disposable) disposableRef.element;
        if (disposable != null) {
            disposable.dispose();
        }
        ARouter.getInstance()
                .build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withFlags(67108864)
                .navigation(context);
    }

    @Override
    public void accept(Long tick) {
        navigateToRoom(tick);
    }
}
