/*
 * Records, per event ID, when a sync started and which batch token it returned, then reports each
 * message event to an injected reporter with the delay from that sync start to live delivery.
 * putStartTime must run on a sync response before onLiveEvent handles its events, since
 * onLiveEvent consumes the stored entries. History events are reported with zero delay and the
 * chunk's start token. Both maps are static and shared by all callers.
 */
package org.gallarel.androidsdk.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.TokensChunkResponse;
import org.gallarel.androidsdk.rest.model.sync.InvitedRoomSync;
import org.gallarel.androidsdk.rest.model.sync.RoomSync;
import org.gallarel.androidsdk.rest.model.sync.SyncResponse;

public class SyncDelayCache {
    /**
     * Keyed by event ID; an entry stays until onLiveEvent or a remove method takes it out.
     */
    private static Map<String, Long> eventSyncStartTime = new HashMap<>();
    private static Map<String, String> eventSyncBatch = new HashMap<>();

    public static void onHistoryEvent(TokensChunkResponse<Event> eventsList) {
        if (eventsList.chunk != null) {
            for (Event event : eventsList.chunk) {
                // Only message events are reported; other history events are skipped.
                if (event.type.equals("m.room.message")) {
                    String msgType = "";
                    try {
                        // Any failure reading msgtype, such as a missing field or non-object
                        // content, leaves msgType empty instead of skipping the report.
                        msgType = event.getContent().getAsJsonObject().get("msgtype").getAsString();
                    } catch (Exception e) {
                    }

                    Injection.Reporter reporter = Injection.get(Injection.Reporter.class);
                    if (reporter != null) {
                        reporter.onMessageReceive(false, event.roomId,
                                event.eventId, msgType, event.sender, event.originServerTs, 0, eventsList.start);
                    }
                }
            }
        }
    }

    public static void onLiveEvent(Event event) {
        // Entries are removed for every event type, not only messages, so each is consumed once
        // and a repeat call for the same ID gets the fallbacks.
        long syncStartTime = removeStartTime(event.eventId);
        String syncBatch = removeBatch(event.eventId);

        if (event.type.equals("m.room.message")) {
            String msgType = "";
            try {
                msgType = event.getContent().getAsJsonObject().get("msgtype").getAsString();
            } catch (Exception e) {
            }

            // With a stored start of 1000 and a current time of 1250, the delay is 250; with
            // nothing stored, the fallback is the current time, so the delay is about zero.
            long syncDelay = System.currentTimeMillis() - syncStartTime;

            Injection.Reporter reporter = Injection.get(Injection.Reporter.class);
            if (reporter != null) {
                reporter.onMessageReceive(true, event.roomId,
                        event.eventId, msgType, event.sender, event.originServerTs, syncDelay, syncBatch);
            }
        }
    }

    public static void putStartTime(long syncStartTime, SyncResponse syncResponse) {
        if (syncResponse == null || syncResponse.rooms == null) {
            return;
        }

        if (syncResponse.rooms.invite != null) {
            Collection<InvitedRoomSync> invitedRooms = syncResponse.rooms.invite.values();
            for (InvitedRoomSync invitedRoomSync : invitedRooms) {
                if (invitedRoomSync.inviteState != null && invitedRoomSync.inviteState.events != null) {
                    for (Event event : invitedRoomSync.inviteState.events) {
                        // A repeated event ID overwrites the earlier start time and batch.
                        eventSyncStartTime.put(event.eventId, syncStartTime);
                        eventSyncBatch.put(event.eventId, syncResponse.nextBatch);
                    }
                }
            }
        }

        if (syncResponse.rooms.join != null) {
            Collection<RoomSync> joinedRooms = syncResponse.rooms.join.values();
            for (RoomSync roomSync : joinedRooms) {
                if (roomSync.timeline != null && roomSync.timeline.events != null) {
                    for (Event event : roomSync.timeline.events) {
                        eventSyncStartTime.put(event.eventId, syncStartTime);
                        eventSyncBatch.put(event.eventId, syncResponse.nextBatch);
                    }
                }
            }
        }
    }

    public static String removeBatch(String eventId) {
        String syncBatch = eventSyncBatch.remove(eventId);
        if (syncBatch != null) {
            return syncBatch;
        } else {
            // An unknown event ID yields an empty batch rather than null.
            return "";
        }
    }

    public static long removeStartTime(String eventId) {
        Long syncStartTime = eventSyncStartTime.remove(eventId);
        if (syncStartTime != null) {
            return syncStartTime;
        } else {
            return System.currentTimeMillis();
        }
    }
}
