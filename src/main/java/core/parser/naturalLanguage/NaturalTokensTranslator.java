package core.parser.naturalLanguage;

import i18n.utils.FTranslator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The words of the language of the programs in a natural language, to read
 * and complete pseudo-code written in it.
 */
public class NaturalTokensTranslator {

    private final FTranslator translator;

    /**
     * @param language <code>String</code> : language code.
     * @param country <code>String</code> : country code.
     */
    public NaturalTokensTranslator(String language, String country) {
        translator = new FTranslator(language, country);
    }

    public FTranslator getTranslator() {
        return translator;
    }

    /**
     * @return <code>ArrayList&lt;String&gt;</code> : the key words, types,
     * logic values, operators and functions, sorted.
     */
    public ArrayList<String> getWordDictionary() {
        ArrayList<String> words = new ArrayList<>();
        // A word that several keys share is kept once.
        for (String key : translator.resourceBundle.keySet()) {
            String word = translator.resourceBundle.getString(key);
            if (!words.contains(word)) {
                words.add(word);
            }
        }
        // Sorted in the natural order of String, so capitals come before lower case.
        Collections.sort(words);
        return words;
    }
}
