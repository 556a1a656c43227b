package i18n.utils;

import java.util.Locale;
import java.util.Objects;

/**
 * A language with its country, as used in the names of the bundles, for
 * example <code>pt</code> and <code>PT</code> for <code>lang_pt_PT</code>.
 */
public class LanguageCode {

    private final String language;
    private final String country;

    /**
     * @param language <code>String</code> : ISO code of the language.
     * @param country <code>String</code> : ISO code of the country.
     */
    public LanguageCode(String language, String country) {
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LanguageCode)) {
            return false;
        }
        LanguageCode other = (LanguageCode) obj;
        // Objects.equals accepts null codes; LanguagesOfSystem uses this equality through
        // List.contains.
        return Objects.equals(language, other.language) && Objects.equals(country, other.country);
    }

    @Override
    public int hashCode() {
        // Built on the same fields as equals, so equal codes have equal hashes.
        return Objects.hash(language, country);
    }

    /**
     * Name of the language and country in that same language, for example
     * "português (Portugal)".
     *
     * @return <code>String</code> : the name shown in the choosers.
     */
    @Override
    public String toString() {
        Locale locale = new Locale(language, country);
        // The locale names itself, so each language is shown in its own words whatever the current
        // language; a code Java does not know is shown as the code.
        return locale.getDisplayName(locale);
    }
}
