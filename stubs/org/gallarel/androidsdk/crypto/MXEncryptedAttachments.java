// Stand-in for the Matrix client SDK's MXEncryptedAttachments: only the members this project calls.
package org.gallarel.androidsdk.crypto;

import android.util.Base64;

import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts and decrypts attachments with AES-256-CTR, as Matrix encrypted attachments are. */
public class MXEncryptedAttachments {
    /** The encrypted bytes and what is needed to decrypt them. */
    public static class EncryptionResult {
        public EncryptedFileInfo mEncryptedFileInfo;
        public InputStream mEncryptedStream;
    }

    public static EncryptionResult encryptAttachment(InputStream attachmentStream, String mimetype) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] key = new byte[32];
            random.nextBytes(key);
            byte[] iv = new byte[16];
            byte[] ivHead = new byte[8];
            random.nextBytes(ivHead);
            System.arraycopy(ivHead, 0, iv, 0, 8);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = attachmentStream.read(buffer)) != -1) {
                byte[] encrypted = cipher.update(buffer, 0, read);
                if (encrypted != null) {
                    out.write(encrypted);
                }
            }
            out.write(cipher.doFinal());
            byte[] data = out.toByteArray();
            EncryptionResult result = new EncryptionResult();
            result.mEncryptedFileInfo = new EncryptedFileInfo();
            result.mEncryptedFileInfo.mimetype = mimetype;
            result.mEncryptedFileInfo.iv = base64(iv);
            result.mEncryptedFileInfo.v = "v2";
            result.mEncryptedFileInfo.key = new EncryptedFileKey();
            result.mEncryptedFileInfo.key.alg = "A256CTR";
            result.mEncryptedFileInfo.key.ext = true;
            result.mEncryptedFileInfo.key.key_ops = Arrays.asList("encrypt", "decrypt");
            result.mEncryptedFileInfo.key.kty = "oct";
            result.mEncryptedFileInfo.key.k = base64Url(key);
            result.mEncryptedFileInfo.hashes = new HashMap<>();
            result.mEncryptedFileInfo.hashes.put("sha256", base64(MessageDigest.getInstance("SHA-256").digest(data)));
            result.mEncryptedStream = new ByteArrayInputStream(data);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static InputStream decryptAttachment(InputStream attachmentStream, EncryptedFileInfo info) {
        try {
            byte[] key = Base64.decode(info.key.k.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
            byte[] iv = Base64.decode(info.iv, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = attachmentStream.read(buffer)) != -1) {
                byte[] plain = cipher.update(buffer, 0, read);
                if (plain != null) {
                    out.write(plain);
                }
            }
            out.write(cipher.doFinal());
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }
}
