// Stand-in for the Matrix client SDK's RoomsSyncResponse: only the members this project calls.
package org.gallarel.androidsdk.rest.model.sync;

import java.util.Map;

public class RoomsSyncResponse {
    public Map<String, RoomSync> join;
    public Map<String, InvitedRoomSync> invite;
    public Map<String, RoomSync> leave;
}
