// Stand-in for the Matrix client SDK's DataRetriever: only the members this project calls.
package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.rest.client.RoomsRestClient;

/** Gives access to the room requests of a session. */
public class DataRetriever {
    private final RoomsRestClient mRestClient;

    public DataRetriever(RoomsRestClient restClient) {
        mRestClient = restClient;
    }

    public RoomsRestClient getRoomsRestClient() {
        return mRestClient;
    }
}
