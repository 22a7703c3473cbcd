/*
 * Orders room summaries so that the room with the most recent chat activity comes first. compare
 * forwards to compareByLatestMessage. That method first pushes null summaries, and summaries with
 * no latest received event, to the end. It then compares one timestamp per room, read from the
 * session's latest-chat-message cache by room id. When the cache holds no entry, the latest
 * event's origin server time is used instead.
 */
package com.syvonix.finochat.repository.matrix;

import android.content.Context;

import com.syvonix.finochat.services.ServiceLocator;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.rest.model.Event;

public final class LatestMessageComparator implements Comparator<RoomSummary> {
    @Override
    public int compare(@Nullable RoomSummary roomSummary, @Nullable RoomSummary otherRoomSummary) {
        return compareByLatestMessage(roomSummary, otherRoomSummary);
    }

    // Newest message first; missing summaries and events sort last.
    public final int compareByLatestMessage(@Nullable RoomSummary roomSummary, @Nullable RoomSummary otherRoomSummary) {
        if (roomSummary == null && otherRoomSummary == null) {
            return 0;
        }
        if (roomSummary == null) {
            return 1;
        }
        if (otherRoomSummary == null) {
            return -1;
        }
        Event latestReceivedEvent = roomSummary.getLatestReceivedEvent();
        Event otherLatestEvent = otherRoomSummary.getLatestReceivedEvent();
        if (latestReceivedEvent == null && otherLatestEvent == null) {
            return 0;
        }
        if (latestReceivedEvent == null) {
            return 1;
        }
        if (otherLatestEvent == null) {
            return -1;
        }
        // Each lookup goes through the shared ServiceLocator instance, and the not-null checks
        // throw if the locator or the application context is missing, so sorting needs a live
        // session manager.
        ServiceLocator instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceFactory.getInstance()");
        MXLatestChatMessageCache cache = instance.getSessionManager().getLatestChatMessageCache();
        instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceFactory.getInstance()");
        Context applicationContext = instance.getSessionManager().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
        Long latestTextTs = cache.getLatestTextTs(applicationContext, roomSummary.getRoomId());
        // A cached text timestamp takes priority over the event's server time, so a room is ranked
        // by its cache entry whenever one exists, even if that entry differs from its last event.
        long longValue = latestTextTs != null ? latestTextTs.longValue() : latestReceivedEvent.getOriginServerTs();
        instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceFactory.getInstance()");
        cache = instance.getSessionManager().getLatestChatMessageCache();
        instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceFactory.getInstance()");
        applicationContext = instance.getSessionManager().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
        Long otherLatestTextTs = cache.getLatestTextTs(applicationContext, otherRoomSummary.getRoomId());
        Long valueOf = Long.valueOf(longValue - (otherLatestTextTs != null ? otherLatestTextTs.longValue() : otherLatestEvent.getOriginServerTs()));
        // The sign of the difference is inverted. For timestamps 1000 and 900 the difference is
        // 100, which gives -1, so the first room sorts before the second.
        return valueOf.longValue() < 0 ? 1 : valueOf.longValue() > 0 ? -1 : 0;
    }
}
