/*
 * A styled document that recolours its whole text after every insertion, removal or change of
 * memory or program. Each of these calls colour(), which reads the full text, builds the set of
 * key words, resets everything to plain black and then lets FTranslator.scan report each token
 * with its kind and span. Quoted texts get their own colour. Words are coloured as key words,
 * variables or functions, in that order of priority. The memory and the program are state set
 * through the setters, and either may be null.
 */
package ui.flowchart.expression;

import core.Memory;

import flowchart.algorithm.Program;

import i18n.utils.FTranslator;
import i18n.utils.FkeyWord;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import ui.FProperties;

/**
 * A document that colours its text after each change: the key words of the
 * current language, the variables of a memory, the functions of a program
 * and the texts between quotes.
 */
public class FsyntaxHighlight extends DefaultStyledDocument {

    private static final Color COLOR_VARIABLE = new Color(0, 120, 0);
    private static final Color COLOR_FUNCTION = new Color(140, 0, 140);
    private static final Color COLOR_TEXT = new Color(170, 85, 0);

    /**
     * While null, no word is coloured as a variable, and likewise for functions while the program
     * is null.
     */
    private Memory memory = null;
    private Program program = null;

    private static final long serialVersionUID = 201509071215L;

    public FsyntaxHighlight() {
        super();
    }

    /**
     * @param memory <code>Memory</code> : the variables coloured, or null.
     */
    public void setMemory(Memory memory) {
        this.memory = memory;
        colour();
    }

    /**
     * @param program <code>Program</code> : the program whose functions are
     * coloured, or null.
     */
    public void setProgram(Program program) {
        this.program = program;
        colour();
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // The text is changed first, so that colour() reads it with the change.
        super.insertString(offs, str, a);
        colour();
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        super.remove(offs, len);
        colour();
    }

    /**
     * Colours the whole text.
     */
    private void colour() {
        String text;
        try {
            text = getText(0, getLength());
        } catch (BadLocationException ex) {
            // When the text cannot be read, it keeps its old colours.
            return;
        }
        // The set is rebuilt from the resource bundle on every call, so a change of language shows
        // at the next edit; both sides are lowercased, so case is ignored.
        Set<String> keywords = new HashSet<>();
        for (String key : FkeyWord.resourceBundle.keySet()) {
            keywords.add(FkeyWord.resourceBundle.getString(key).toLowerCase());
        }
        // Replacing the attributes first clears the colours of words that no longer match.
        setCharacterAttributes(0, text.length(), style(Color.BLACK, false), true);
        FTranslator.scan(text, (kind, start, end) -> {
            String word = text.substring(start, end);
            if (kind == FTranslator.TEXT) {
                setCharacterAttributes(start, end - start, style(COLOR_TEXT, false), true);
            } else if (kind != FTranslator.WORD) {
                return;
            } else if (keywords.contains(word.toLowerCase())) {
                setCharacterAttributes(start, end - start, style(FProperties.colorSyntaxKeyword, true), true);
            } else if (memory != null && memory.get(word) != null) {
                setCharacterAttributes(start, end - start, style(COLOR_VARIABLE, false), true);
            } else if (program != null && program.getFunction(word) != null) {
                setCharacterAttributes(start, end - start, style(COLOR_FUNCTION, false), true);
            }
        });
    }

    /**
     * @return <code>SimpleAttributeSet</code> : a colour, bold or not.
     */
    private static SimpleAttributeSet style(Color color, boolean bold) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, color);
        StyleConstants.setBold(style, bold);
        return style;
    }
}
