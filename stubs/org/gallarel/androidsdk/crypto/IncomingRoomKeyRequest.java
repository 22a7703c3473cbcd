// Stand-in for the Matrix client SDK's IncomingRoomKeyRequest: only the members this project calls.
package org.gallarel.androidsdk.crypto;

import com.google.gson.JsonObject;

/** A request from a device of a user for a room key. */
public class IncomingRoomKeyRequest implements java.io.Serializable {
    public String mUserId;
    public String mDeviceId;
    public String mRequestId;
    public JsonObject mRequestBody;
    /** Shares the requested keys with the device / ignores the request; set by whoever hands the request on. */
    public transient Runnable mShare;
    public transient Runnable mIgnore;
}
