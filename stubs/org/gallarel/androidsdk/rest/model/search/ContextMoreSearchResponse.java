// Stand-in for the Matrix client SDK's ContextMoreSearchResponse: only the members this project calls.
package org.gallarel.androidsdk.rest.model.search;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;

/** Events of one kind before (up) or after (down) a given event of a room. */
public class ContextMoreSearchResponse {
    public List<Event> upEvents;
    public List<Event> downEvents;
    public boolean upFinished;
    public boolean downFinished;
}
