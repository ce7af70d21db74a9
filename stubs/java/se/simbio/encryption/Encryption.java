/*
 * Stand-in for the se.simbio.encryption Encryption API, which no reachable registry serves. Only the
 * members the app calls: real AES-CBC with a key derived from the key and salt by PBKDF2, Base64 text
 * out; null where it fails.
 */
package se.simbio.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 256;

    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;

    private Encryption(SecretKeySpec key, IvParameterSpec iv) {
        mKey = key;
        mIv = iv;
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        try {
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
            byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new Encryption(new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        } catch (Exception e) {
            return null;
        }
    }

    public String encryptOrNull(String text) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String text) {
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, mKey, mIv);
        return cipher;
    }
}
