// Stand-in for the Matrix client SDK's GroupRoom: only the members this project calls.
package org.gallarel.androidsdk.rest.model.group;

/** A room of a group. */
public class GroupRoom implements java.io.Serializable {
    public String roomId;
    public String name;
    public String topic;
    public String avatarUrl;
    public Integer numJoinedMembers;
}
