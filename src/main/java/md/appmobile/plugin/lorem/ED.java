package md.appmobile.plugin.lorem;

import se.simbio.encryption.Encryption;

public class ED {

    private static String TAG = ED.class.getSimpleName();
    private static String pass = "PASSWORD_PLACEHOLDER";
    private static String salt = "SALT_PLACEHOLDER";
    private static byte[] iv = new byte[16];

    private static Encryption getEncryptor() {
        return Encryption.getDefault(pass, salt, iv);
    }

    // Encrypts the text when requested, otherwise returns it unchanged.
    public static String eT(String text, Boolean encrypt) {

        return encrypt ? getEncryptor().encryptOrNull(text) : text;
    }

    // Decrypts the text; returns null if it cannot be decrypted.
    public static String dT(String text){

        return getEncryptor().decryptOrNull(text);
    }
}
