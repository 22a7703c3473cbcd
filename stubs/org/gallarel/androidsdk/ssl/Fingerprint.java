// Stand-in for the Matrix client SDK's Fingerprint: only the members this project calls.
package org.gallarel.androidsdk.ssl;

/** A certificate fingerprint the client accepts. */
public class Fingerprint implements java.io.Serializable {
    public enum HashType { SHA1, SHA256 }

    private final byte[] mBytes;
    private final HashType mHashType;

    public Fingerprint(byte[] bytes, HashType hashType) {
        mBytes = bytes;
        mHashType = hashType;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public HashType getType() {
        return mHashType;
    }
}
