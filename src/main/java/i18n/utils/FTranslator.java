package i18n.utils;

import java.util.ResourceBundle;

/**
 * The key words of the language of the programs in another installed natural
 * language, to write pseudo-code in a language other than the current one.
 */
public class FTranslator {

    /**
     * The key words in the other language.
     */
    public final ResourceBundle resourceBundle;

    /**
     * @param language <code>String</code> : language code.
     * @param country <code>String</code> : country code.
     */
    public FTranslator(String language, String country) {
        resourceBundle = I18N_Utils.getBundle("lang", language, country);
    }
}
