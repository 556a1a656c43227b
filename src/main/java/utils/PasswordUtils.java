package utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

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
            // The same password always gives the same 64 lowercase hex digits, so hashes can be
            // compared as text.
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            // SHA-256 is in every Java
            throw new IllegalStateException(ex);
        }
    }
}
