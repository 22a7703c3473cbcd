package com.syvonix.finochat.repository.matrix;

import android.content.Context;

import com.syvonix.finochat.services.ServiceLocator;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.rest.model.Event;

/**
 * Orders room summaries for a list view so that the room with the newest text message comes first.
 */
public final class LatestMessageComparator implements Comparator<RoomSummary> {
    @Override
    public int compare(@Nullable RoomSummary roomSummary, @Nullable RoomSummary roomSummary2) {
        return compareByLatestMessage(roomSummary, roomSummary2);
    }

    // Newest message first; missing summaries and events sort last.
    public final int compareByLatestMessage(@Nullable RoomSummary roomSummary, @Nullable RoomSummary roomSummary2) {
        if (roomSummary == null && roomSummary2 == null) {
            return 0;
        }
        if (roomSummary == null) {
            return 1;
        }
        if (roomSummary2 == null) {
            return -1;
        }
        Event latestReceivedEvent = roomSummary.getLatestReceivedEvent();
        Event latestReceivedEvent2 = roomSummary2.getLatestReceivedEvent();
        if (latestReceivedEvent == null && latestReceivedEvent2 == null) {
            return 0;
        }
        if (latestReceivedEvent == null) {
            return 1;
        }
        if (latestReceivedEvent2 == null) {
            return -1;
        }
        // The cached text timestamp is preferred over the event's server time, so a room whose
        // latest event is not text still sorts by its last text message.
        ServiceLocator instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceFactory.getInstance()");
        MXLatestChatMessageCache cache = instance.getSessionManager().getLatestChatMessageCache();
        ServiceLocator instance2 = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance2, "ServiceFactory.getInstance()");
        Context applicationContext = instance2.getSessionManager().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
        Long latestTextTs = cache.getLatestTextTs(applicationContext, roomSummary.getRoomId());
        // Example: a cached value of 1000 is used even when the event's origin time is 2000; the
        // event time counts only when the cache has no entry.
        long longValue = latestTextTs != null ? latestTextTs.longValue() : latestReceivedEvent.getOriginServerTs();
        ServiceLocator instance3 = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance3, "ServiceFactory.getInstance()");
        MXLatestChatMessageCache cache2 = instance3.getSessionManager().getLatestChatMessageCache();
        ServiceLocator instance4 = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance4, "ServiceFactory.getInstance()");
        Context applicationContext2 = instance4.getSessionManager().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) applicationContext2, "ServiceFactory.getInstan…anager.applicationContext");
        Long latestTextTs2 = cache2.getLatestTextTs(applicationContext2, roomSummary2.getRoomId());
        // Only the sign of the difference is used, so a large gap such as 5000 - 3000 = 2000 still
        // gives -1 and never overflows the int result.
        Long valueOf = Long.valueOf(longValue - (latestTextTs2 != null ? latestTextTs2.longValue() : latestReceivedEvent2.getOriginServerTs()));
        // A negative difference means the first room is older, so it returns 1 and sorts after the
        // second one.
        return valueOf.longValue() < 0 ? 1 : valueOf.longValue() > 0 ? -1 : 0;
    }
}
