package i18n.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ui.dialogs.DialogSearchList;

/**
 * The languages installed in the application: those that have the key words
 * of the language of the programs (a "lang" bundle).
 */
public final class LanguagesOfSystem {

    /**
     * Folder of the flags of the countries, named by the country code.
     */
    private static final String FLAGS_PATH = "/ui/images/flags/";

    /**
     * Languages installed in the application.
     *
     * @return <code>List&lt;LanguageCode&gt;</code> : a new list, sorted by
     * code.
     */
    public static List<LanguageCode> getLanguages() {
        List<LanguageCode> langs = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            LanguageCode code = new LanguageCode(locale.getLanguage(), locale.getCountry());
            // Only locales with a country, since the bundles are named language_country; contains
            // drops locales that differ only by variant or script. The path starts with "/" so it
            // is not read relative to this package. A bundle whose language and country Java does
            // not list is never found.
            if (!locale.getCountry().isEmpty() && !langs.contains(code)
                    && LanguagesOfSystem.class.getResource("/" + I18N_Utils.BUNDLES_FOLDER + "lang_"
                            + code.getLanguage() + "_" + code.getCountry() + ".properties") != null) {
                langs.add(code);
            }
        }
        // Sorted on "language_country": "en_US" comes before "pt_BR", and "pt_BR" before "pt_PT".
        langs.sort(Comparator.comparing(l -> l.getLanguage() + "_" + l.getCountry()));
        return langs;
    }

    /**
     * The languages with the flags of their countries, for a
     * <code>ChooserWithSearch</code>, in the same order.
     *
     * @param langs <code>List&lt;LanguageCode&gt;</code> : the languages.
     * @return <code>List</code> : one <code>ListItemWithImage</code> for each
     * language; a country without a flag has no icon.
     */
    public static List getLanguagesWithIcons(List<LanguageCode> langs) {
        List<DialogSearchList.ListItemWithImage> items = new ArrayList<>();
        for (LanguageCode lang : langs) {
            items.add(new DialogSearchList.ListItemWithImage(lang.toString(),
                    Fi18N.loadIcon(FLAGS_PATH + lang.getCountry() + ".png", 16)));
        }
        return items;
    }
}
