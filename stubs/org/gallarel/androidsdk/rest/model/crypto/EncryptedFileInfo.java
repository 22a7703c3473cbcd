// Stand-in for the Matrix client SDK's EncryptedFileInfo: only the members this project calls.
package org.gallarel.androidsdk.rest.model.crypto;

import java.util.HashMap;
import java.util.Map;

/** Describes an encrypted attachment: where it is and how to decrypt it. */
public class EncryptedFileInfo implements java.io.Serializable {
    public String url;
    public String mimetype;
    public EncryptedFileKey key;
    public String iv;
    public Map<String, String> hashes;
    public String v;

    public EncryptedFileInfo deepCopy() {
        EncryptedFileInfo copy = new EncryptedFileInfo();
        copy.url = url;
        copy.mimetype = mimetype;
        copy.key = key != null ? key.deepCopy() : null;
        copy.iv = iv;
        copy.hashes = hashes != null ? new HashMap<>(hashes) : null;
        copy.v = v;
        return copy;
    }
}
