package i18n.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The key words of the language of the programs in another installed natural
 * language, to write pseudo-code in a language other than the current one
 * and to read it back.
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

    /**
     * Puts the key words of the current language into this one.
     *
     * @param text <code>String</code> : a text in the current key words.
     * @return <code>String</code> : the text in this language.
     */
    public String translate(String text) {
        // Words are matched whole and with case, so a key word inside a longer name, in a text
        // between quotes or in a comment is left as it is.
        return replaceWords(text, words(FkeyWord.resourceBundle, resourceBundle));
    }

    /**
     * Puts the key words of this language into the current one.
     *
     * @param text <code>String</code> : a text in this language.
     * @return <code>String</code> : the text in the current key words.
     */
    public String toCurrent(String text) {
        return replaceWords(text, words(resourceBundle, FkeyWord.resourceBundle));
    }

    /**
     * @param word <code>String</code> : a word.
     * @return <code>boolean</code> : true when it is the name of a type in
     * this language.
     */
    public boolean checkIfIsDatatype(String word) {
        // getKeys also gives the keys of the English parent bundle, so a type name missing in this
        // language is matched in English.
        for (String key : Collections.list(resourceBundle.getKeys())) {
            // Case is ignored, so "Integer" and "INTEGER" both match.
            if (key.startsWith("TYPE.") && resourceBundle.getString(key).equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return <code>Map</code> : each word of one bundle, and the word of the
     * same key in the other.
     */
    private static Map<String, String> words(ResourceBundle from, ResourceBundle to) {
        Map<String, String> words = new HashMap<>();
        for (String key : from.keySet()) {
            if (to.containsKey(key)) {
                // When two keys have the same word in the bundle read from, only one of their
                // words in the other bundle is kept.
                words.put(from.getString(key), to.getString(key));
            }
        }
        return words;
    }

    /**
     * Replaces the words of a text that are in the map; texts between quotes
     * and comments after "//" are kept.
     */
    private static String replaceWords(String text, Map<String, String> words) {
        StringBuilder out = new StringBuilder();
        scan(text, (kind, start, end) -> {
            String part = text.substring(start, end);
            out.append(kind == WORD ? words.getOrDefault(part, part) : part);
        });
        return out.toString();
    }

    /**
     * Kinds of the parts of a text.
     */
    public static final char TEXT = 't', COMMENT = 'c', WORD = 'w', OTHER = 'o';

    /**
     * Told of each part of a text.
     */
    public interface PartListener {

        void part(char kind, int start, int end);
    }

    /**
     * Goes through the parts of a text of a program: texts between quotes (to
     * their closing quote or the end of the line), comments after "//" (to
     * the end of the line), words (a letter or "_" and the letters, digits and
     * "_" after it), and every other character.
     *
     * @param text <code>String</code> : the text.
     * @param listener <code>PartListener</code> : told of each part, in order.
     */
    public static void scan(String text, PartListener listener) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            char kind = OTHER;
            if (c == '"') {
                i++;
                while (i < text.length() && text.charAt(i) != '"' && text.charAt(i) != '\n') {
                    // A backslash skips the next character, so an escaped quote does not close the
                    // text; a backslash at the very end can move i one past the end.
                    i += text.charAt(i) == '\\' ? 2 : 1;
                }
                // Takes the closing quote, or the newline that stopped an unclosed text, into the
                // part; min keeps i within the text.
                i = Math.min(i + 1, text.length());
                kind = TEXT;
            } else if (text.startsWith("//", i)) {
                int end = text.indexOf('\n', i);
                // The newline is not part of the comment; it comes next as an OTHER part.
                i = end < 0 ? text.length() : end;
                kind = COMMENT;
            } else if (Character.isLetter(c) || c == '_') {
                // isLetterOrDigit accepts letters of any alphabet, so accented key words are
                // single words.
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
                    i++;
                }
                kind = WORD;
            } else {
                i++;
            }
            // The parts follow each other with no gap and no overlap, so joining them gives back
            // the text; replaceWords relies on this.
            listener.part(kind, start, i);
        }
    }
}
