// Stand-in for the Matrix client SDK's InvitedRoomSync: only the members this project calls.
package org.gallarel.androidsdk.rest.model.sync;

public class InvitedRoomSync {
    public InviteState inviteState;
}
