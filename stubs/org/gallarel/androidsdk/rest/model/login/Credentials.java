// Stand-in for the Matrix client SDK's Credentials: only the members this project calls.
package org.gallarel.androidsdk.rest.model.login;

import java.util.Map;

/** What a login answers: the user id, the access token and the device. */
public class Credentials implements java.io.Serializable {
    public String userId;
    public String homeServer;
    public String accessToken;
    public String refreshToken;
    public String deviceId;
    public String authorization;
    public Map<String, Object> payload;
}
