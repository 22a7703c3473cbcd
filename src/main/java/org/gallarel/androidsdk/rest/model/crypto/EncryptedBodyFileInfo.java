/*
 * Holds an OlmPkMessage's ciphertext, MAC and ephemeral key as three public string fields, copied
 * once in the constructor.
 */
package org.gallarel.androidsdk.rest.model.crypto;

import org.gallarel.olm.OlmPkMessage;

public class EncryptedBodyFileInfo {

    public String ciphertext;
    public String mac;
    public String ephemeral;

    public EncryptedBodyFileInfo(OlmPkMessage olmPkMessage) {
        ciphertext = olmPkMessage.mCipherText;
        mac = olmPkMessage.mMac;
        ephemeral = olmPkMessage.mEphemeralKey;
    }
}
