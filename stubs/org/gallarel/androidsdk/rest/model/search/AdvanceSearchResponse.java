// Stand-in for the Matrix client SDK's AdvanceSearchResponse: only the members this project calls.
package org.gallarel.androidsdk.rest.model.search;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;

/** The answer of a message search: matching events of the searched rooms, a page at a time. */
public class AdvanceSearchResponse {
    public SearchCategories searchCategories;

    public static class SearchCategories {
        public RoomEvents roomEvents;
    }

    public static class RoomEvents {
        public List<Event> results;
        public Integer count;
        public String nextBatch;
    }
}
