// Stand-in for the Matrix client SDK's EncryptedFileKey: only the members this project calls.
package org.gallarel.androidsdk.rest.model.crypto;

import java.util.List;

/** The JSON web key of an encrypted attachment. */
public class EncryptedFileKey implements java.io.Serializable {
    public String alg;
    public Boolean ext;
    public List<String> key_ops;
    public String kty;
    public String k;

    public EncryptedFileKey deepCopy() {
        EncryptedFileKey copy = new EncryptedFileKey();
        copy.alg = alg;
        copy.ext = ext;
        copy.key_ops = key_ops != null ? new java.util.ArrayList<>(key_ops) : null;
        copy.kty = kty;
        copy.k = k;
        return copy;
    }
}
