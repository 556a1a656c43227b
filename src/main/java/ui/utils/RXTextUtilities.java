package ui.utils;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Lines of the text of a text component. The lines are numbered from 1, as
 * they are shown to the user.
 */
public class RXTextUtilities {

    /**
     * @param component <code>JTextComponent</code> : the text.
     * @return <code>int</code> : the line of the caret, from 1.
     */
    public static int getLineAtCaret(JTextComponent component) {
        // getElementIndex counts lines from 0; adding 1 gives the number shown to the user.
        return component.getDocument().getDefaultRootElement()
                .getElementIndex(component.getCaretPosition()) + 1;
    }

    /**
     * @param component <code>JTextComponent</code> : the text.
     * @param line <code>int</code> : a line, from 1.
     * @return <code>String</code> : the text of the line, without its line
     * break; "" for a line that does not exist.
     */
    public static String getTextOnLine(JTextComponent component, int line) {
        try {
            return lineText(component, line);
        } catch (BadLocationException ex) {
            // A missing line gives "" here, where getIndentationOfLine throws instead.
            return "";
        }
    }

    /**
     * @param component <code>JTextComponent</code> : the text.
     * @param line <code>int</code> : a line, from 1.
     * @return <code>String</code> : the spaces and tabs at the start of the
     * line.
     * @throws BadLocationException if the line does not exist.
     */
    public static String getIndentationOfLine(JTextComponent component, int line) throws BadLocationException {
        String text = lineText(component, line);
        int end = 0;
        // Only spaces and tabs count, so any other character ends the indentation. An empty line
        // gives "".
        while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) {
            end++;
        }
        return text.substring(0, end);
    }

    /**
     * @return the text of a line, from 1, without its line break.
     * @throws BadLocationException if the line does not exist.
     */
    private static String lineText(JTextComponent component, int line) throws BadLocationException {
        Element root = component.getDocument().getDefaultRootElement();
        // Lines run from 1 to the element count, which keeps the index given to getElement within
        // 0 to count - 1.
        if (line < 1 || line > root.getElementCount()) {
            throw new BadLocationException("No line " + line, line);
        }
        Element element = root.getElement(line - 1);
        // The last line ends one past the length of the text.
        int end = Math.min(element.getEndOffset(), component.getDocument().getLength());
        // Because end was clamped, the last line has no break to take off.
        String text = component.getDocument().getText(element.getStartOffset(), end - element.getStartOffset());
        // Only a final \n is removed.
        return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
    }
}
