// Stand-in for the Matrix client SDK's InviteState: only the members this project calls.
package org.gallarel.androidsdk.rest.model.sync;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;

public class InviteState {
    public List<Event> events;
}
