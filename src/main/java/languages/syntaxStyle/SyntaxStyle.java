package languages.syntaxStyle;

import i18n.utils.FTranslator;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import ui.FProperties;
import ui.components.FTextPane;

/**
 * Colours the code of a text pane: the key words of a language, the texts
 * between quotes and the comments after "//". The colours are attributes of
 * the characters of the document, so they are copied with the text.
 */
public abstract class SyntaxStyle {

    /**
     * Colour of the texts between quotes: orange, as RGB 170, 85, 0.
     */
    private static final Color COLOR_TEXT = new Color(170, 85, 0);
    private static final Color COLOR_COMMENT = new Color(0, 128, 0);

    /**
     * The styles set bold and italic to false on purpose: with replace set to true, a span keeps
     * no attribute from a style it had before.
     */
    private static final SimpleAttributeSet STYLE_PLAIN = style(Color.BLACK, false, false);
    /**
     * The key word colour is read once, when this class loads, so a later change to
     * FProperties.colorSyntaxKeyword only shows after a restart.
     */
    private static final SimpleAttributeSet STYLE_KEY_WORD = style(FProperties.colorSyntaxKeyword, true, false);
    private static final SimpleAttributeSet STYLE_TEXT = style(COLOR_TEXT, false, false);
    private static final SimpleAttributeSet STYLE_COMMENT = style(COLOR_COMMENT, false, true);

    /**
     * The text coloured.
     */
    protected final FTextPane pane;
    /**
     * The key words, in lower case when the case is ignored.
     */
    private final Set<String> keyWords = new HashSet<>();
    private final boolean ignoreCase;

    /**
     * @param pane <code>FTextPane</code> : the text coloured.
     * @param keyWords <code>Iterable&lt;String&gt;</code> : the key words of
     * the language.
     * @param ignoreCase <code>boolean</code> : true when the key words may be
     * written in any case.
     */
    protected SyntaxStyle(FTextPane pane, Iterable<String> keyWords, boolean ignoreCase) {
        this.pane = pane;
        this.ignoreCase = ignoreCase;
        for (String word : keyWords) {
            // Key words are lower-cased here and each word is lower-cased at lookup, so with
            // ignoreCase "IF", "If" and "if" all match.
            this.keyWords.add(ignoreCase ? word.toLowerCase() : word);
        }
    }

    /**
     * Colours the whole text of the pane again.
     */
    public void colorize() {
        StyledDocument doc = pane.getStyledDocument();
        String text;
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            return;
        }
        // Everything is first reset to plain, so text that stopped being a key word, text or
        // comment since the last call loses its old colour.
        doc.setCharacterAttributes(0, text.length(), STYLE_PLAIN, true);
        // Each span found by the scan replaces the plain style on its own range, given as start
        // inclusive and end exclusive.
        FTranslator.scan(text, (kind, start, end) -> {
            if (kind == FTranslator.TEXT) {
                doc.setCharacterAttributes(start, end - start, STYLE_TEXT, true);
            } else if (kind == FTranslator.COMMENT) {
                doc.setCharacterAttributes(start, end - start, STYLE_COMMENT, true);
            } else if (kind == FTranslator.WORD) {
                // The same text that was scanned is used, so the offsets of the scan are offsets
                // in this string and in the document.
                String word = text.substring(start, end);
                if (keyWords.contains(ignoreCase ? word.toLowerCase() : word)) {
                    doc.setCharacterAttributes(start, end - start, STYLE_KEY_WORD, true);
                }
            }
        });
    }

    private static SimpleAttributeSet style(Color color, boolean bold, boolean italic) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, color);
        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);
        return style;
    }
}
