/*
 * Builds the sorted list of rooms the user can pick from: joined group rooms where they hold admin
 * power and that have more than two joined members. call reads room summaries from the current
 * session's store and resolves each one to a Room through the session's data handler. It then
 * filters those rooms, maps each one kept to a RoomItem with its ID and display name, and sorts
 * them by name with LetterComparator. It keeps no state and rereads the current session from
 * ServiceLocator at every step, so it reflects whichever session is current then.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import android.content.Context;

import com.syvonix.finochat.netdisk.viewmodel.GroupListViewModel.RoomItem;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.LetterComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.RoomMember;

final class RoomListLoader implements Callable<List<RoomItem>> {
    /**
     * Holds no state, so this one shared instance can back every Single built from it.
     */
    public static final RoomListLoader INSTANCE = new RoomListLoader();

    RoomListLoader() {
    }

    @NotNull
    @Override
    public final List<RoomItem> call() {
        IMXStore store;
        MXDataHandler dataHandler;
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        Iterable<RoomSummary> roomSummaries;
        MXSession currentSession = sessionManager.getCurrentSession();
        // A missing session, data handler or store yields an empty result instead of a failure,
        // for example while no user is logged in.
        if (currentSession == null || (dataHandler = currentSession.getDataHandler()) == null
                || (store = dataHandler.getStore()) == null) {
            roomSummaries = Collections.emptyList();
            Intrinsics.checkExpressionValueIsNotNull(roomSummaries, "emptyList()");
        } else {
            Iterable<RoomSummary> summaries = store.getSummaries();
            // A store that returns null summaries is treated the same as one with no rooms.
            if (summaries != null) {
                roomSummaries = summaries;
            } else {
                roomSummaries = Collections.emptyList();
                Intrinsics.checkExpressionValueIsNotNull(roomSummaries, "emptyList()");
            }
        }
        // collectionSizeOrDefault presizes to the summary count, or to 10 when the Iterable is not
        // a Collection.
        List<Room> rooms = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(roomSummaries, 10));
        for (RoomSummary roomSummary : roomSummaries) {
            Room room;
            MXDataHandler roomDataHandler;
            ISessionManager sessionManager2 = ServiceLocator.getInstance().getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager2, "ServiceLocator.getInstance().sessionManager");
            MXSession currentSession2 = sessionManager2.getCurrentSession();
            // If the session has gone by now, a null is added in place of the room and the filter
            // below drops it.
            if (currentSession2 == null || (roomDataHandler = currentSession2.getDataHandler()) == null) {
                room = null;
            } else {
                Intrinsics.checkExpressionValueIsNotNull(roomSummary, "it");
                room = roomDataHandler.getRoom(roomSummary.getRoomId());
            }
            rooms.add(room);
        }
        // Keep joined group rooms the user administers that have more than two joined members
        List<Room> adminRooms = new ArrayList<>();
        for (Room room : rooms) {
            boolean matches = false;
            if (room != null) {
                if (!room.isInvited()) {
                    if (!RoomSummaryUtils.isDirectRoom(room, (RoomSummary) null)) {
                        ISessionManager sessionManager3 = ServiceLocator.getInstance().getSessionManager();
                        Intrinsics.checkExpressionValueIsNotNull(sessionManager3, "ServiceLocator.getInstance().sessionManager");
                        MXSession currentSession3 = sessionManager3.getCurrentSession();
                        // The session is read again here; if it has become null since the earlier
                        // reads, this throws NullPointerException and the whole load fails.
                        if (currentSession3 == null) {
                            Intrinsics.throwNpe();
                        }
                        if (RoomHelper.isUserPowerAdmin(currentSession3.getMyUserId(), room)) {
                            Collection<RoomMember> members = room.getMembers();
                            Intrinsics.checkExpressionValueIsNotNull(members, "it.members");
                            List<RoomMember> joinedMembers = new ArrayList<>();
                            for (RoomMember member : members) {
                                // Only a membership of exactly "join" counts; any other membership
                                // value is left out of the tally.
                                if (Intrinsics.areEqual((Object) member.membership, (Object) "join")) {
                                    joinedMembers.add(member);
                                }
                            }
                            // The bound is strict: a room with exactly two joined members, such as
                            // the user and one other, is dropped, while a room with three is kept.
                            matches = joinedMembers.size() > 2;
                        }
                    }
                }
            }
            if (matches) {
                adminRooms.add(room);
            }
        }
        List<RoomItem> roomItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(adminRooms, 10));
        for (Room room : adminRooms) {
            // Every room in adminRooms passed the non-null check in the filter, so this throw does
            // not trigger for them.
            if (room == null) {
                Intrinsics.throwNpe();
            }
            String roomId = room.getRoomId();
            Intrinsics.checkExpressionValueIsNotNull((Object) roomId, "it!!.roomId");
            ISessionManager sessionManager4 = ServiceLocator.getInstance().getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager4, "ServiceLocator.getInstance().sessionManager");
            Context applicationContext = sessionManager4.getAppContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
            ISessionManager sessionManager5 = ServiceLocator.getInstance().getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager5, "ServiceLocator.getInstance().sessionManager");
            // The name comes from RoomHelper using the app context and the current session, which
            // is read once more for each room.
            String roomDisplayName = RoomHelper.getRoomDisplayName(applicationContext, sessionManager5.getCurrentSession(), room);
            Intrinsics.checkExpressionValueIsNotNull((Object) roomDisplayName, "RoomUtils.getRoomDisplay…text, currentSession, it)");
            roomItems.add(new RoomItem(roomId, roomDisplayName));
        }
        Comparator letterComparator = new LetterComparator();
        // sortedWith returns a new list; the sort is stable, so rooms that LetterComparator ranks
        // equal keep their filtered order.
        return CollectionsKt.sortedWith(roomItems, new RoomDisplayNameComparator<RoomItem>(letterComparator));
    }
}
