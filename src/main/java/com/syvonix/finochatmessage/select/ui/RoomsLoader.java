/*
 * Callable that fetches the current session's room summaries; it is used with
 * Observable.fromCallable, so the fetch runs when the chat selector subscribes rather than when it
 * is built.
 */
package com.syvonix.finochatmessage.select.ui;

import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

import org.gallarel.androidsdk.MXSession;

final class RoomsLoader<V> implements Callable<RoomSummaries> {
    public static final RoomsLoader INSTANCE = new RoomsLoader();

    RoomsLoader() {
    }

    /**
     * Throws when no session is current. Grouping rooms into sections is left to
     * RoomSummaryUtils.getRoomSections, and the fragment later reads only the visible summaries
     * from the result.
     */
    public final RoomSummaries loadRooms() {
        ServiceLocator instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceLocator.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull((Object) sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }
        return RoomSummaryUtils.getRoomSections(currentSession);
    }

    @Override
    public RoomSummaries call() {
        return loadRooms();
    }
}
