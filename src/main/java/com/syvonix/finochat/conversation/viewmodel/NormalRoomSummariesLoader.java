/*
 * Callable that reads the room sections of the currently logged-in session for the normal
 * conversation list. call delegates to loadRoomSummaries, which gets the session manager from
 * ServiceLocator and passes the current session to RoomSummaryUtils.getRoomSections.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Callable;

import org.gallarel.androidsdk.MXSession;

final class NormalRoomSummariesLoader<V> implements Callable {

    public static final NormalRoomSummariesLoader INSTANCE = new NormalRoomSummariesLoader();

    public final RoomSummaries loadRoomSummaries() {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        // With no current session this throws NullPointerException; run inside
        // Observable.fromCallable, that becomes an error handed to the stream's error consumer.
        if (session == null) Intrinsics.throwNpe();
        return RoomSummaryUtils.getRoomSections(session);
    }

    NormalRoomSummariesLoader() {
    }

    @Override
    public Object call() {
        return this.loadRoomSummaries();
    }
}
