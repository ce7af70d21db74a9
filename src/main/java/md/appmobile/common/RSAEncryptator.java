package md.appmobile.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Cifra los textos de los logs con la clave pública RSA de la aplicación
 */
public class RSAEncryptator {

    // Clave pública RSA de 2048 bits (X.509, Base64): cada texto cifrado admite hasta 245 bytes
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqVl3YVJdEQnDQscJ7vb3bIC90RvE226EfxU6g306jHzDhWP/bknYPrEN"
            + "+gpF1CBxPEhXh2L7nyMVoj5TV8DCSc8e892uX4yrsBcQUzNgpTfTLGHwIiBfLGidtiXa+iZMwxhwaTnLbZwMlhOr+80RuT1mKg6i"
            + "yKSCylB/eq9OhpC9MjMUMbmDedN5kBGUTh8f9+uRAXZV/WEmg34V9tMafWt264GskqOkmoEPK945ljRMjyDU1P8dATXJXkgTLc8c"
            + "Dlt5krA16ROLQjs2dQg0PtQCmR8OX6AUEjJ+5dU8dIExD/0mTkUsmL0IyWb5YgLhUqSanqKpkphDJOwFYBK3JQIDAQAB";

    // Se lee una vez, a la primera línea cifrada
    private static PublicKey publicKey;

    private static synchronized PublicKey getPublicKey() throws GeneralSecurityException {
        if (publicKey == null) {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        }
        return publicKey;
    }

    /**
     * Devuelve el texto cifrado en Base64 en una sola línea, o el texto tal cual si no se cifra
     */
    public static String encryptRSAToString(String text, boolean encrypt) {
        if (!encrypt) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("No se ha podido cifrar el texto", e);
        }
    }
}
