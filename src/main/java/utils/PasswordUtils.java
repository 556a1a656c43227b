package utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of the passwords; the password itself is never sent or kept.
 */
public class PasswordUtils {

    /**
     * @param password <code>String</code> : the password.
     * @return <code>String</code> : the SHA-256 of the password (UTF-8), in
     * hex, without spaces.
     */
    public static String getHash(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            // SHA-256 is in every Java
            throw new IllegalStateException(ex);
        }
    }
}
