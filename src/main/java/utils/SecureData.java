package utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signatures and locking of the data that the application writes and sends.
 * Everything uses the fixed key of this class.
 */
public class SecureData {

    /**
     * The fixed key.
     */
    private static final byte[] KEY = "Norreno.SecureData:8f3a1c6e-52d9-4b07-a1e4-93c2d7f05b6a"
            .getBytes(StandardCharsets.UTF_8);
    private static final String HMAC = "HmacSHA256";
    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * Size of the random start (IV) put before the locked bytes.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Size in bits of the check that <code>unLock</code> verifies.
     */
    private static final int TAG_LENGTH = 128;

    /**
     * One generator is shared by all calls; SecureRandom can be used from several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Signs a message.
     *
     * @param msg <code>String</code> : the message.
     * @return <code>String</code> : the HMAC-SHA256 of the message, in hex.
     */
    public static String getAutentication(String msg) {
        try {
            Mac mac = Mac.getInstance(HMAC);
            // The fixed key bytes are the HMAC key as they are, while lock and unLock use their
            // SHA-256.
            mac.init(new SecretKeySpec(KEY, HMAC));
            // UTF-8 makes a text give the same signature on every platform. The result is 64
            // lowercase hex digits.
            return HexFormat.of().formatHex(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException ex) {
            // HmacSHA256 is in every Java
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Signs a resolution bound to its user and source code.
     *
     * @param security <code>String</code> : the signature of the problem.
     * @param email <code>String</code> : e-mail of the user.
     * @param sourceCode <code>String</code> : the source code.
     * @return <code>String</code> : the signature of the three, joined by
     * line breaks.
     */
    public static String getAutentication(String security, String email, String sourceCode) {
        // The parts are signed in this order, so a check must join the same three, in the same
        // order, with line breaks.
        return getAutentication(security + "\n" + email + "\n" + sourceCode);
    }

    /**
     * Checks the signature of a message.
     *
     * @param auth <code>String</code> : the signature.
     * @param msg <code>String</code> : the message.
     * @return <code>boolean</code> : true if <code>auth</code> is the
     * signature of <code>msg</code>.
     */
    public static boolean verifyAutentication(String auth, String msg) {
        // Signatures are compared as lowercase hex, so one written in uppercase does not match. A
        // null auth gives false.
        return getAutentication(msg).equals(auth);
    }

    /**
     * Locks (encrypts) bytes.
     *
     * @param data <code>byte[]</code> : the bytes.
     * @return <code>byte[]</code> : the locked bytes; <code>unLock</code>
     * gives back the original ones.
     * @throws GeneralSecurityException if the encryption fails.
     */
    public static byte[] lock(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV for each call: GCM must not use an IV twice with one key, and two locks
        // of the same bytes differ.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, iv));
        // doFinal gives the encrypted bytes followed by the 16-byte (128-bit) tag.
        byte[] locked = cipher.doFinal(data);
        // Layout is the 12-byte IV, then the encrypted bytes and tag; copyOf keeps the IV and
        // makes room for the rest. Example: 5 bytes of data give 12 + 5 + 16 = 33 bytes.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + locked.length);
        System.arraycopy(locked, 0, result, IV_LENGTH, locked.length);
        return result;
    }

    /**
     * Unlocks bytes locked by <code>lock</code>.
     *
     * @param data <code>byte[]</code> : the locked bytes.
     * @return <code>byte[]</code> : the original bytes.
     * @throws GeneralSecurityException if the bytes were not locked with this
     * key, or were changed.
     */
    public static byte[] unLock(byte[] data) throws GeneralSecurityException {
        // Fewer than 12 bytes cannot hold the IV. A rest shorter than the tag is refused by the
        // cipher.
        if (data.length < IV_LENGTH) {
            throw new GeneralSecurityException("Data is not locked");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The IV is read from the first 12 bytes, where lock put it.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH));
        // GCM checks the tag before giving back any byte, so a changed byte or another key throws
        // AEADBadTagException.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /**
     * Locks (encrypts) a text.
     *
     * @param msg <code>String</code> : the text.
     * @return <code>String</code> : the locked text, as Base64 in one line.
     * @throws GeneralSecurityException if the encryption fails.
     */
    public static String lock(String msg) throws GeneralSecurityException {
        // The Base64 encoder adds no line breaks, so the result stays on one line.
        return Base64.getEncoder().encodeToString(lock(msg.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Unlocks a text locked by <code>lock</code>.
     *
     * @param msg <code>String</code> : the locked text.
     * @return <code>String</code> : the original text.
     * @throws GeneralSecurityException if the text was not locked with this
     * key, or was changed (<code>IllegalArgumentException</code> if it is not
     * Base64).
     */
    public static String unLock(String msg) throws GeneralSecurityException {
        return new String(unLock(Base64.getDecoder().decode(msg)), StandardCharsets.UTF_8);
    }

    /**
     * @return the AES key, the SHA-256 of the fixed key.
     */
    private static SecretKeySpec getKey() throws GeneralSecurityException {
        // SHA-256 turns the fixed key into the 32 bytes of an AES-256 key; it is computed again on
        // each call.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(KEY), "AES");
    }
}
