/*
 * Encrypts a string with an RSA public key given as PEM or bare Base64 text, returning the
 * ciphertext as unwrapped Base64; parsePublicKey turns the key text into the PublicKey the cipher
 * needs.
 */
package com.syvonix.finochat.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    public static String encrypt(String publicKey, String content) {
        String encodedStr = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(publicKey));
            // PKCS#1 v1.5 padding caps the UTF-8 input at key bytes minus 11, e.g. 245 bytes for a
            // 2048-bit key; longer input throws, is caught, and null is returned, as for any
            // failure.
            byte[]  bytesEncoded = cipher.doFinal(content.getBytes(Charset.forName("utf-8")));
            encodedStr = Base64.encodeToString(bytesEncoded, Base64.NO_WRAP);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return encodedStr;
    }

    private static PublicKey parsePublicKey(String publicKey) throws Exception {
        // Strips the PEM header and footer and all whitespace so only the Base64 body of the X.509
        // key is decoded.
        publicKey =  publicKey.replace("-----BEGIN PUBLIC KEY-----","")
                .replace("-----END PUBLIC KEY-----","")
                .replaceAll("\\s","");
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pk = keyFactory.generatePublic(spec);
        return pk;
    }
}
