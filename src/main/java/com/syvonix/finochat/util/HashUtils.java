/*
 * Produces lowercase hex digests. md5 and sha256 hash a string's bytes in the platform default
 * charset, so the result for non-ASCII text depends on that charset. digest returns null if the
 * algorithm is unavailable.
 */
package com.syvonix.finochat.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Maps the signed byte to 0..255, then to its high and low nibbles: -1 becomes 255 and then
     * "ff"; 10 becomes "0a". The output is always two characters.
     */
    public static String byteToHex(byte b) {
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static String md5(String data) {
        return digest(data.getBytes(), "MD5");
    }

    public static String toHex(byte bytes[]) {
        return toHex(bytes, 0, bytes.length);
    }

    /**
     * offset plus length must stay within the array, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String toHex(byte bytes[], int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String digest(byte[] bytes, String algorithm) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
            if (md != null) {
                md.update(bytes);
                return HashUtils.toHex(md.digest());
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String sha256(String data) {
        return digest(data.getBytes(), "SHA-256");
    }

}
