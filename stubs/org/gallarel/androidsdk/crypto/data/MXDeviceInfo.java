// Stand-in for the Matrix client SDK's MXDeviceInfo: only the members this project calls.
package org.gallarel.androidsdk.crypto.data;

/** A device of a user, with its verification state. */
public class MXDeviceInfo implements java.io.Serializable {
    public static final int DEVICE_VERIFICATION_UNKNOWN = -1;
    public static final int DEVICE_VERIFICATION_UNVERIFIED = 0;
    public static final int DEVICE_VERIFICATION_VERIFIED = 1;
    public static final int DEVICE_VERIFICATION_BLOCKED = 2;

    public String deviceId;
    public String userId;
    public int mVerified = DEVICE_VERIFICATION_UNKNOWN;

    public MXDeviceInfo() {
    }

    public MXDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }
}
