// Stand-in for the Matrix client SDK's PublicRoomsResponse: only the members this project calls.
package org.gallarel.androidsdk.rest.model.publicroom;

import java.util.List;

/** A page of the public room directory. */
public class PublicRoomsResponse {
    public List<PublicRoom> chunk;
    public String next_batch;
    public String prev_batch;
    public Integer total_room_count_estimate;
}
