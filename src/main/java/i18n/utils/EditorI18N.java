package i18n.utils;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import ui.FProperties;

/**
 * Texts and icons of the editor ("editor" bundle).
 * <br>A component is loaded from the keys of a prefix: <code>.title</code>
 * is its text, <code>.help</code> its tooltip and <code>.icon</code> the path
 * of its image.
 */
public final class EditorI18N {

    /**
     * load replaces this bundle; a reference kept elsewhere keeps the old language.
     */
    public static ResourceBundle resourcesI18n;

    /**
     * Size of the icons of the buttons loaded without a size.
     */
    private static final int BUTTON_ICON_SIZE = 24;

    private static LanguageCode language;

    static {
        // Runs on the first use of the class, with the language from FProperties at that moment.
        load(FProperties.getLanguage(), FProperties.getCountry());
    }

    /**
     * Loads the bundle of a language.
     *
     * @param language <code>String</code> : language code.
     * @param country <code>String</code> : country code.
     */
    public static void load(String language, String country) {
        // The bundle is loaded before the language is changed, so if getBundle throws, the
        // language stays as before.
        resourcesI18n = I18N_Utils.getBundle("editor", language, country);
        EditorI18N.language = new LanguageCode(language, country);
    }

    /**
     * Text of a key.
     *
     * @param key <code>String</code> : the key.
     * @return <code>String</code> : its text, or the key when it has none.
     */
    public static String get(String key) {
        // A missing text shows its key, so the missing entry is visible in the interface.
        return Fi18N.get(resourcesI18n, key, key);
    }

    /**
     * Loads the image that a key names.
     *
     * @param key <code>String</code> : a key ending in <code>.icon</code>.
     * @param size <code>int</code> : width and height, 0 for the size of the
     * image.
     * @return <code>ImageIcon</code> : the icon, or null.
     */
    public static ImageIcon loadIcon(String key, int size) {
        // Unlike get, no default: a missing icon key gives null as the path.
        return Fi18N.loadIcon(Fi18N.get(resourcesI18n, key, null), size);
    }

    public static void loadButton(JButton button, String key) {
        loadButton(button, key, BUTTON_ICON_SIZE);
    }

    /**
     * Sets the text, tooltip and icon of a button.
     *
     * @param button <code>JButton</code> : the button.
     * @param key <code>String</code> : the prefix of the keys.
     * @param size <code>int</code> : the size of the icon.
     */
    public static void loadButton(JButton button, String key, int size) {
        // The current text stays when there is no title key. A null tooltip turns the tooltip off.
        button.setText(Fi18N.get(resourcesI18n, key + ".title", button.getText()));
        button.setToolTipText(Fi18N.get(resourcesI18n, key + ".help", null));
        ImageIcon icon = loadIcon(key + ".icon", size);
        // When there is no icon, the button keeps the one it has.
        if (icon != null) {
            button.setIcon(icon);
        }
    }

    public static void loadResource(JButton button, String key, int size) {
        loadButton(button, key, size);
    }

    /**
     * Sets the text and tooltip of a label.
     *
     * @param label <code>JLabel</code> : the label.
     * @param key <code>String</code> : the prefix of the keys.
     */
    public static void loadLabel(JLabel label, String key) {
        label.setText(Fi18N.get(resourcesI18n, key + ".title", label.getText()));
        label.setToolTipText(Fi18N.get(resourcesI18n, key + ".help", null));
    }

    /**
     * Sets the title, tooltip and icon of a tab.
     *
     * @param tp <code>JTabbedPane</code> : the tabbed pane.
     * @param key <code>String</code> : the prefix of the keys.
     * @param index <code>int</code> : the index of the tab.
     * @param size <code>int</code> : the size of the icon.
     */
    public static void loadTab(JTabbedPane tp, String key, int index, int size) {
        tp.setTitleAt(index, Fi18N.get(resourcesI18n, key + ".title", tp.getTitleAt(index)));
        tp.setToolTipTextAt(index, Fi18N.get(resourcesI18n, key + ".help", null));
        ImageIcon icon = loadIcon(key + ".icon", size);
        if (icon != null) {
            tp.setIconAt(index, icon);
        }
    }

    /**
     * The index comes before the key here, unlike the other loadTab.
     */
    public static void loadTab(JTabbedPane tp, int index, String key) {
        loadTab(tp, key, index, BUTTON_ICON_SIZE);
    }

    public static String getLanguage() {
        // language is set by the static block, so it is not null once the class is loaded.
        return language.getLanguage();
    }

    public static String getCountry() {
        return language.getCountry();
    }
}
