package languages.syntaxStyle;

import i18n.utils.FTranslator;
import i18n.utils.FkeyWord;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import ui.components.FTextPane;

/**
 * Colours pseudo-code: its key words are the words of the language of the
 * programs (key words, types, logic values, operators and functions) in a
 * natural language, in any case.
 */
public class SyntaxStyleAlgorithmi extends SyntaxStyle {

    /**
     * @param pane <code>FTextPane</code> : the text coloured.
     * @param translator <code>FTranslator</code> : the natural language of
     * the key words, or <code>null</code> for the current one.
     */
    public SyntaxStyleAlgorithmi(FTextPane pane, FTranslator translator) {
        // The key words are the values of the bundle, not its keys. ResourceBundle.keySet includes
        // the keys of the parent bundles. Case is ignored.
        super(pane, words(translator == null ? FkeyWord.resourceBundle : translator.resourceBundle), true);
    }

    private static List<String> words(ResourceBundle bundle) {
        List<String> words = new ArrayList<>();
        // Two keys with the same value give one key word, because the words end in a set.
        for (String key : bundle.keySet()) {
            words.add(bundle.getString(key));
        }
        return words;
    }
}
