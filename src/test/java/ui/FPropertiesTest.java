/*
 * Checks that a user written by FProperties into its properties folder, under the user's own file
 * name with the user extension, reads back equal from that file, from in-memory data and as the
 * current user, with the password still verifying against its stored hash.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import java.io.File;

import org.junit.Test;

/**
 * A user is saved on disk and loaded back.
 */
public class FPropertiesTest {

    @Test
    public void userSavedAndLoadedBack() {
        UserName user = new UserName("ana", "Ana Silva", "2021001", "ana@example.com", null,
                utils.PasswordUtils.getHash("secret"), "pt", "PT");
        FProperties.save(user);
        File file = new File(FProperties.PROPERTIES_PATH, user.getFileName());
        assertTrue(file.getName().endsWith(FProperties.PROPERTIES_USER_EXTENSION));

        UserName loaded = FProperties.loadUserFromFile(file.getPath());
        assertEquals(user, loaded);
        assertEquals("Ana Silva", loaded.getFullName());
        assertTrue(loaded.isPasswordOK("secret"));
        // The same user must also load from the bytes of a MemoryFile built from it, with no file
        // involved.
        assertEquals(user, FProperties.loadUserFromData(new MemoryFile(user).getData()));
    }

    @Test
    public void currentUserIsKept() {
        UserName user = new UserName("rui", "Rui", "2021002", "rui@example.com", null,
                utils.PasswordUtils.getHash(""), "en", "US");
        FProperties.setUser(user);
        FProperties.save();
        assertEquals(user, UserName.loadUser(new File(FProperties.PROPERTIES_PATH, user.getFileName()).getPath()));
        assertEquals(user, FProperties.getUser());
    }
}
