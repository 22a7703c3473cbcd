// Stand-in for the Matrix client SDK's ProxyFor: only the members this project calls.
package org.gallarel.androidsdk.rest;

/** The user a message was sent on behalf of. */
public class ProxyFor implements java.io.Serializable {
    public String user_id;
    public String display_name;
    public String avatar_url;

    public String getUser_id() {
        return user_id;
    }
}
