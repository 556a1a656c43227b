package core.data;

/**
 * A text value. Text literals are written between quotes, with
 * <code>\"</code> and <code>\\</code> for a quote and a backslash.
 */
public class Ftext extends Fsymbol {

    private static final long serialVersionUID = 201901010011L;

    public static final char TERMINATOR = '"';

    public Ftext(String name, String value) {
        super(name, TYPE.TEXT, value);
    }

    /**
     * Writes a text as a literal.
     *
     * @param text <code>String</code> : the text as typed.
     * @return <code>String</code> : the literal, between quotes.
     */
    public static String addTerminators(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a"b\c gives "a\"b\\c".
        return TERMINATOR + text.replace("\\", "\\\\").replace("\"", "\\\"") + TERMINATOR;
    }
}
