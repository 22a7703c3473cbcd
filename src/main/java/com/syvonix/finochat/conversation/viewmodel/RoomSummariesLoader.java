/*
 * Callable that supplies the invite stream with the room sections of the current session. call
 * delegates to loadRoomSummaries, which fetches the session through ServiceLocator and asks
 * RoomSummaryUtils.getRoomSections for all sections; later steps keep only the invites.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Callable;

import org.gallarel.androidsdk.MXSession;

final class RoomSummariesLoader<V> implements Callable {

    public static final RoomSummariesLoader INSTANCE = new RoomSummariesLoader();

    public final RoomSummaries loadRoomSummaries() {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        // A missing session throws NullPointerException, which Observable.fromCallable passes on
        // as a stream error to InvitedLoadErrorLogger.
        if (session == null) Intrinsics.throwNpe();
        return RoomSummaryUtils.getRoomSections(session);
    }

    RoomSummariesLoader() {
    }

    @Override
    public Object call() {
        return this.loadRoomSummaries();
    }
}
