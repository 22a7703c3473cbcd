// Stand-in for the Olm library's OlmPkMessage: only the members this project calls.
package org.gallarel.olm;

/** A message encrypted with an Olm public key: cipher text, MAC and ephemeral key. */
public class OlmPkMessage {
    public String mCipherText;
    public String mMac;
    public String mEphemeralKey;
}
