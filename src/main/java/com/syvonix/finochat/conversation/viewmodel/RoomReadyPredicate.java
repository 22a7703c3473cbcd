/*
 * Poll filter for markRoomRead: the tick value is ignored, and on every tick the room is looked up
 * again by id in the current session's store. The tick passes only when RoomUtilsKt.isDirectRoom
 * accepts the stored copy. Because the store is read fresh each time, the poll sees room updates
 * that arrive after the invitation was accepted rather than the Room object captured at
 * construction.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;

final class RoomReadyPredicate<T>
implements Predicate<Long> {
    final Room room;

    RoomReadyPredicate(Room room) {
        this.room = room;
    }

    /**
     * A missing session, data handler or store gives a null room to isDirectRoom, and its answer
     * for null decides whether polling goes on.
     */
    public final boolean isRoomReady(@NotNull Long it) {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        MXDataHandler dataHandler;
        IMXStore store;
        Room storedRoom;
        if (session != null && (dataHandler = session.getDataHandler()) != null
                && (store = dataHandler.getStore()) != null) {
            storedRoom = store.getRoom(this.room.getRoomId());
        } else {
            storedRoom = null;
        }
        return RoomUtilsKt.isDirectRoom(storedRoom);
    }

    @Override
    public boolean test(Long it) {
        return this.isRoomReady(it);
    }
}
