// Stand-in for the Matrix client SDK's SyncResponse: only the members this project calls.
package org.gallarel.androidsdk.rest.model.sync;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;

/** What one sync request answers: the rooms' new events and the token to sync from next. */
public class SyncResponse {
    public String nextBatch;
    public RoomsSyncResponse rooms;
    public List<Event> accountData;
    public List<Event> presence;
    public List<Event> toDevice;
}
