package i18n.utils;

import java.awt.Image;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import ui.FProperties;

/**
 * Texts of the flowchart ("flowchart" bundle), and the loading of the images
 * that the bundles name.
 */
public final class Fi18N {

    public static ResourceBundle resourceBundle;

    static {
        // Runs once, on the first use of the class, with the saved language; load changes it
        // later.
        load(FProperties.getLanguage(), FProperties.getCountry());
    }

    /**
     * Loads the bundle of a language.
     *
     * @param language <code>String</code> : language code.
     * @param country <code>String</code> : country code.
     */
    public static void load(String language, String country) {
        resourceBundle = I18N_Utils.getBundle("flowchart", language, country);
    }

    /**
     * Text of a key.
     *
     * @param key <code>String</code> : the key.
     * @return <code>String</code> : its text, or the key when it has none.
     */
    public static String get(String key) {
        // A missing key gives back the key itself, so a missing text shows on screen instead of
        // failing.
        return get(resourceBundle, key, key);
    }

    /**
     * Text of a key in a bundle.
     *
     * @param rb <code>ResourceBundle</code> : the bundle.
     * @param key <code>String</code> : the key.
     * @param missing <code>String</code> : returned when the key is missing.
     * @return <code>String</code> : the text of the key.
     */
    public static String get(ResourceBundle rb, String key, String missing) {
        try {
            return rb.getString(key);
        } catch (MissingResourceException ex) {
            return missing;
        }
    }

    /**
     * Loads an image of the class path.
     *
     * @param imagePath <code>String</code> : path of the image, as the
     * <code>.icon</code> keys give it.
     * @param size <code>int</code> : width and height of the icon; 0 keeps
     * the size of the image (an animated image stays animated).
     * @return <code>ImageIcon</code> : the icon, or null when there is no
     * such image.
     */
    public static ImageIcon loadIcon(String imagePath, int size) {
        if (imagePath == null) {
            return null;
        }
        // A path without a leading "/" is looked up relative to the package i18n/utils.
        URL url = Fi18N.class.getResource(imagePath);
        if (url == null) {
            return null;
        }
        ImageIcon icon = new ImageIcon(url);
        if (size <= 0) {
            // Not scaled, an animated image keeps its frames.
            return icon;
        }
        // The icon is always square: an image that is not square is stretched to size by size.
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /**
     * Loads the image that a key names.
     *
     * @param key <code>String</code> : a key ending in <code>.icon</code>.
     * @param size <code>int</code> : width and height of the icon.
     * @return <code>Icon</code> : the icon, or null.
     */
    public static Icon loadKeyIcon(String key, int size) {
        // A missing key gives null as the path, and so a null icon, instead of using the key as a
        // path.
        return loadIcon(get(resourceBundle, key, null), size);
    }

    /**
     * Puts a label as the component of a tab, with the text
     * (<code>.title</code>), tooltip (<code>.help</code>) and icon
     * (<code>.icon</code>) of a key.
     *
     * @param tp <code>JTabbedPane</code> : the tabbed pane.
     * @param key <code>String</code> : the prefix of the keys.
     * @param index <code>int</code> : the index of the tab.
     * @param size <code>int</code> : the size of the icon.
     */
    public static void loadTabTitle(JTabbedPane tp, String key, int index, int size) {
        JLabel label = new JLabel(get(key + ".title"), loadKeyIcon(key + ".icon", size), JLabel.LEFT);
        // null when there is no help key, which leaves the tab without a tooltip.
        label.setToolTipText(get(resourceBundle, key + ".help", null));
        // The tab at index must already exist in the pane.
        tp.setTabComponentAt(index, label);
    }
}
