// Stand-in for the Matrix client SDK's User: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

/** A user's public profile as the homeserver reports it. */
public class User implements java.io.Serializable {
    public static final String PRESENCE_ONLINE = "online";
    public static final String PRESENCE_OFFLINE = "offline";

    public String user_id;
    public String displayname;
    public String avatar_url;
    public String presence;
    public String ext_status_msg;
    public Long lastActiveAgo;

    public String getUserId() {
        return user_id;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }
}
