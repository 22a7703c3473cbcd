// Stand-in for the Matrix client SDK's PublicRoom: only the members this project calls.
package org.gallarel.androidsdk.rest.model.publicroom;

import org.gallarel.androidsdk.data.RoomState;

/** A room listed in the public room directory (a room state with its member count). */
public class PublicRoom extends RoomState {
    public int numJoinedMembers;
    public boolean worldReadable;
    public boolean guestCanJoin;
}
