/*
 * Decides, on each poll tick, whether the room with the stored id is ready to enter. It gets the
 * current session through the service locator and follows session, data handler and store to the
 * room. It then hands that room, or null when any link is missing, to RoomUtilsKt.canEnter. The
 * tick value itself is ignored.
 */
package com.syvonix.finchat;

import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;

final class RoomEnterPredicate<T> implements Predicate<Long> {

    final String roomId;

    public final boolean canEnter(@NotNull Long it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager isessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(isessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = isessionManager.getCurrentSession();
        MXDataHandler dataHandler;
        IMXStore store;
        Room room;
        // Any missing link in the chain leaves room null instead of throwing, and the decision is
        // left to canEnter.
        if (session != null && (dataHandler = session.getDataHandler()) != null
                && (store = dataHandler.getStore()) != null) {
            room = store.getRoom(roomId);
        } else {
            room = null;
        }
        return RoomUtilsKt.canEnter(room);
    }

    @Override
    public boolean test(Long t) {
        return canEnter(t);
    }

    RoomEnterPredicate(String str) {
        this.roomId = str;
    }
}
