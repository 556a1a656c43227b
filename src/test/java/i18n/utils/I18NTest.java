/*
 * Checks which interface languages the system offers and how a loaded language finds its texts:
 * Portuguese keywords come from its own bundle, a key it lacks comes from English, and an unknown
 * key comes back as itself.
 */
package i18n.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import ui.FProperties;

/**
 * The bundles of the installed languages, with English for what a language
 * misses.
 */
public class I18NTest {

    @After
    public void backToEnglish() {
        // Loading a language changes it for the whole run, so each test puts English back for the
        // tests after it.
        FProperties.load("en", "US");
    }

    @Test
    public void installedLanguages() {
        List<LanguageCode> langs = LanguagesOfSystem.getLanguages();
        assertTrue(langs.contains(new LanguageCode("en", "US")));
        assertTrue(langs.contains(new LanguageCode("pt", "PT")));
        assertEquals(langs.size(), LanguagesOfSystem.getLanguagesWithIcons(langs).size());
    }

    @Test
    public void missingKeyFallsBackToEnglish() {
        FProperties.load("pt", "PT");
        assertEquals("se", FkeyWord.resourceBundle.getString("KEYWORD.if"));
        assertEquals("Translator", EditorI18N.get("TRANSLATE.title"));
        assertEquals("pt", EditorI18N.getLanguage());
        assertEquals("NO.SUCH.key", EditorI18N.get("NO.SUCH.key"));
    }
}
