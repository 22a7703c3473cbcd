// Stand-in for the Matrix client SDK's RoomSync: only the members this project calls.
package org.gallarel.androidsdk.rest.model.sync;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;

/** What a sync answers for one joined room. */
public class RoomSync {
    public List<Event> state;
    public RoomSyncTimeline timeline;
    public List<Event> ephemeral;
    public List<Event> accountData;
}
