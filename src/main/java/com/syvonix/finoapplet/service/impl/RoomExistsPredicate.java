/*
 * Tells openApplet's polling whether the room with the given id can be entered yet, by looking it
 * up in the current session's store on every tick.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.store.IMXStore;

final class RoomExistsPredicate<T> implements Predicate<Long> {
    final String roomId;

    RoomExistsPredicate(String roomId) {
        this.roomId = roomId;
    }

    public final boolean hasRoom(@NotNull Long it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        MXDataHandler session = null;
        MXSession mxSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (mxSession != null) {
            session = mxSession.getDataHandler();
        }
        // A missing session, data handler or store, or a room absent from the store, hands null to
        // canEnter; the tick passes only when canEnter returns true.
        IMXStore store = session != null ? session.getStore() : null;
        return RoomUtilsKt.canEnter(store != null ? store.getRoom(roomId) : null);
    }

    @Override
    public boolean test(Long aLong) {
        return hasRoom(aLong);
    }
}
