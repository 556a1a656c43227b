package ui;

import flowchart.utils.UserName;

import i18n.utils.EditorI18N;
import i18n.utils.Fi18N;
import i18n.utils.FkeyWord;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Settings of the editor, kept in <code>norreno.properties</code> in
 * <code>PROPERTIES_PATH</code>, with the files of the users of this machine.
 */
public class FProperties {

    /**
     * Folder of the settings and of the users' files.
     */
    public static final File PROPERTIES_PATH = new File(System.getProperty("user.home"), ".norreno");
    /**
     * Extension of the users' files.
     */
    public static final String PROPERTIES_USER_EXTENSION = "user";

    private static final File PROPERTIES_FILE = new File(PROPERTIES_PATH, "norreno.properties");

    /**
     * Key of the setting that shows the simplified shape dialogs.
     */
    public static final String keyShapeMenuSimplify = "keyShapeMenuSimplify";
    /**
     * Key of the setting that shows the code without the declare and execute
     * key words.
     */
    public static final String keyCompactedCodeTranslation = "keyCompactedCodeTranslation";
    private static final String keyLanguage = "keyLanguage";
    private static final String keyCountry = "keyCountry";
    private static final String keyLastOpenedFile = "keyLastOpenedFile";
    private static final String keyUser = "keyUser";
    private static final String keyFont = "keyFont";

    /**
     * Public and mutable. SyntaxStyle reads colorSyntaxKeyword only once, when it loads.
     */
    public static Color colorSyntaxBackground = new Color(255, 255, 240);
    public static Color colorSyntaxKeyword = new Color(0, 0, 160);

    /**
     * Loaded once, when the class loads; each change stays in memory until saveSettings writes the
     * whole file.
     */
    private static final Properties PROPS = new Properties();

    /**
     * The toolbars, by the key of their position.
     */
    private static final Map<String, FloatingBarWithScroller> TOOLBARS = new HashMap<>();

    private static UserName user;

    static {
        try (InputStream in = new FileInputStream(PROPERTIES_FILE)) {
            // A missing or unreadable file leaves PROPS empty, so every getter returns its
            // default.
            PROPS.load(in);
        } catch (IOException ex) {
            // The first start has no settings: the defaults are used.
        }
    }

    public static String getLanguage() {
        return PROPS.getProperty(keyLanguage, "en");
    }

    public static String getCountry() {
        return PROPS.getProperty(keyCountry, "US");
    }

    /**
     * Changes the language of the program: the three bundles are loaded
     * again.
     *
     * @param language <code>String</code> : language code.
     * @param country <code>String</code> : country code.
     */
    public static void load(String language, String country) {
        PROPS.setProperty(keyLanguage, language);
        PROPS.setProperty(keyCountry, country);
        // The three bundles are loaded again, but the new language is only saved when the settings
        // are written.
        EditorI18N.load(language, country);
        Fi18N.load(language, country);
        FkeyWord.load(language, country);
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(PROPS.getProperty(key, "false"));
    }

    public static void setBoolean(String key, boolean value) {
        PROPS.setProperty(key, Boolean.toString(value));
    }

    /**
     * The font of the code.
     *
     * @return <code>Font</code> : the font.
     */
    public static Font getFont() {
        // Font.decode reads "name-style-size", so the default is Monospaced, plain, 14 points.
        return Font.decode(PROPS.getProperty(keyFont, "Monospaced-PLAIN-14"));
    }

    /**
     * @return <code>String</code> : the program the editor had open, or "".
     */
    public static String getLastOpenedFile() {
        return PROPS.getProperty(keyLastOpenedFile, "");
    }

    public static void setLastOpenedFile(String fileName) {
        PROPS.setProperty(keyLastOpenedFile, fileName);
    }

    /**
     * Position of a toolbar.
     *
     * @param key <code>String</code> : key of the toolbar.
     * @return <code>POSITION</code> : its position, at the top when it was
     * never changed.
     */
    public static FloatingBarWithScroller.POSITION getFloatingBarPosition(String key) {
        try {
            // A stored name that is not a POSITION gives TOP instead of an exception.
            return FloatingBarWithScroller.POSITION.valueOf(PROPS.getProperty(key, "TOP"));
        } catch (IllegalArgumentException ex) {
            return FloatingBarWithScroller.POSITION.TOP;
        }
    }

    /**
     * Saves the position of a toolbar and moves the toolbar registered with
     * that key there.
     *
     * @param key <code>String</code> : key of the toolbar.
     * @param position <code>POSITION</code> : the position.
     */
    public static void setFloatingBarPositionAndSave(String key, FloatingBarWithScroller.POSITION position) {
        PROPS.setProperty(key, position.name());
        // Every change of position writes the whole settings file.
        saveSettings();
        FloatingBarWithScroller bar = TOOLBARS.get(key);
        if (bar != null) {
            bar.setPosition(position);
        }
    }

    /**
     * Registers a toolbar to follow the changes of its position.
     *
     * @param key <code>String</code> : key of the toolbar.
     * @param bar <code>FloatingBarWithScroller</code> : the toolbar.
     */
    public static void putToolbarPositionListener(String key, FloatingBarWithScroller bar) {
        // Only one toolbar per key; registering another replaces the first one.
        TOOLBARS.put(key, bar);
    }

    /**
     * The user working in the editor.
     *
     * @return <code>UserName</code> : the user saved as the current one, or
     * the default user.
     */
    public static UserName getUser() {
        if (user == null) {
            // With no saved user the name is "", which gives the folder itself, not a file, so the
            // default user is used.
            File file = new File(PROPERTIES_PATH, PROPS.getProperty(keyUser, ""));
            user = file.isFile() ? loadUserFromFile(file.getPath()) : UserName.getDefaultUser();
        }
        return user;
    }

    public static void setUser(UserName user) {
        FProperties.user = user;
        // Only the file name is stored; the user file itself is written by save().
        PROPS.setProperty(keyUser, user.getFileName());
    }

    /**
     * Saves the settings and the current user.
     */
    public static void save() {
        saveSettings();
        // The default user is never written to a file.
        if (!getUser().isDefaultUser()) {
            save(getUser());
        }
    }

    /**
     * Saves a user in the folder of the users.
     *
     * @param user <code>UserName</code> : the user.
     */
    public static void save(UserName user) {
        save(user, new File(PROPERTIES_PATH, user.getFileName()).getPath());
    }

    /**
     * Saves a user in a file.
     *
     * @param user <code>UserName</code> : the user.
     * @param filePath <code>String</code> : the file.
     */
    public static void save(UserName user, String filePath) {
        File file = new File(filePath);
        // A bare file name has no parent, so nothing is created and the file goes to the working
        // directory.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The file holds the text of digitalSignature() as UTF-8, the text loadUserFromData
            // reads back.
            out.write(user.digitalSignature().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            // A failed write of a user throws, unlike saveSettings, which only logs.
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Does the same as loadUserFromFile.
     */
    public static UserName loadFromFile(String filePath) {
        return UserName.loadUser(filePath);
    }

    public static UserName loadUserFromFile(String filePath) {
        return UserName.loadUser(filePath);
    }

    /**
     * Reads a user from the data of a user file.
     *
     * @param data <code>byte[]</code> : the data.
     * @return <code>UserName</code> : the user.
     */
    public static UserName loadUserFromData(byte[] data) {
        return UserName.createUser(new String(data, StandardCharsets.UTF_8));
    }

    private static void saveSettings() {
        // The folder is made first, because the first start may have none.
        PROPERTIES_PATH.mkdirs();
        try (OutputStream out = new FileOutputStream(PROPERTIES_FILE)) {
            PROPS.store(out, "Norreno");
        } catch (IOException ex) {
            NorrenoLogger.logException(PROPERTIES_FILE.getPath(), ex);
        }
    }
}
