/*
 * Gives the shared colouring in SyntaxStyle a fixed word list, so each call to colorize styles
 * every listed word found in the pane.
 */
package languages.syntaxStyle;

import java.util.Arrays;

import ui.components.FTextPane;

/**
 * Colours Java code: the key words and literals of Java.
 */
public class SyntaxStyleJava extends SyntaxStyle {

    /**
     * The literals true, false and null are here too, so they take the key-word style.
     */
    private static final String[] KEY_WORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
        "native", "new", "null", "package", "private", "protected", "public", "return", "short",
        "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "true", "try", "void", "volatile", "while"
    };

    /**
     * @param pane <code>FTextPane</code> : the text coloured.
     */
    public SyntaxStyleJava(FTextPane pane) {
        // False keeps case, so "Class" stays plain while "class" is coloured.
        super(pane, Arrays.asList(KEY_WORDS), false);
    }
}
