package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.security.GeneralSecurityException;

import org.junit.Test;

/**
 * Locked data unlock to the same text; a signature fails when the data
 * changed.
 */
public class SecureDataTest {

    @Test
    public void lockAndUnlock() throws Exception {
        String text = "TITLE:abc\nSOLVER:xyz";
        String locked = SecureData.lock(text);
        assertNotEquals(text, locked);
        assertEquals(text, SecureData.unLock(locked));
    }

    @Test(expected = GeneralSecurityException.class)
    public void dataNeverLockedDoesNotUnlock() throws Exception {
        SecureData.unLock(java.util.Base64.getEncoder().encodeToString(new byte[40]));
    }

    @Test
    public void authenticationFailsOnChangedData() {
        String auth = SecureData.getAutentication("points:10");
        assertTrue(SecureData.verifyAutentication(auth, "points:10"));
        assertFalse(SecureData.verifyAutentication(auth, "points:20"));
        assertNotEquals(SecureData.getAutentication(auth, "a@b.c", "code"),
                SecureData.getAutentication(auth, "x@b.c", "code"));
    }
}
