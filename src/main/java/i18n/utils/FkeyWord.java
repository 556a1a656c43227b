package i18n.utils;

import java.util.ResourceBundle;

import ui.FProperties;

/**
 * Key words of the language of the programs ("lang" bundle), in the natural
 * language chosen by the user.
 */
public final class FkeyWord {

    public static ResourceBundle resourceBundle;

    private static LanguageCode language;

    static {
        // Runs once, on the first use of the class, with the saved language.
        load(FProperties.getLanguage(), FProperties.getCountry());
    }

    /**
     * Loads the key words of a language.
     *
     * @param language <code>String</code> : language code.
     * @param country <code>String</code> : country code.
     */
    public static void load(String language, String country) {
        resourceBundle = I18N_Utils.getBundle("lang", language, country);
        // Keeps the codes that were asked for, even when the bundle found is the English one.
        FkeyWord.language = new LanguageCode(language, country);
    }

    /**
     * @param key <code>String</code> : key of a key word.
     * @return <code>String</code> : the key word in the current language, or
     * the key.
     */
    public static String get(String key) {
        // A missing key gives back the key itself.
        return Fi18N.get(resourceBundle, key, key);
    }

    public static String getLanguage() {
        return language.getLanguage();
    }

    public static String getCountry() {
        return language.getCountry();
    }
}
