// Stand-in for the Matrix client SDK's EventContent: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

import com.google.gson.annotations.SerializedName;

/** The member-event view of an event's content. */
public class EventContent implements java.io.Serializable {
    public String membership;
    public String displayname;
    @SerializedName("avatar_url")
    public String avatar_url;
    public String reason;
    @SerializedName("is_direct")
    public boolean is_direct;
}
