// Stand-in for the Matrix client SDK's RoomSyncTimeline: only the members this project calls.
package org.gallarel.androidsdk.rest.model.sync;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;

public class RoomSyncTimeline {
    public List<Event> events;
    public boolean limited;
    public String prevBatch;
}
