package ui.flowchart.expression.autoComplete;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;

/**
 * One entry of the popup of an <code>AutoSuggestor</code>: an icon and a
 * word. A click or Enter puts the word in the text in place of the word
 * being typed.
 */
public class SuggestionLabel extends JLabel {

    private static final long serialVersionUID = 201611010719L;

    private final Color notSelectedTextColor;
    private final Color borderPreColor;
    private final Color backgroundPreColor;
    private final Color textPreColor;
    private final Color borderColor;
    private final Color backgroundColor;
    private final Color textColor;
    private final AutoSuggestor owner;

    /**
     * @param text <code>String</code> : the word suggested.
     * @param icon <code>Icon</code> : the kind of the word.
     * @param notSelectedTextColor <code>Color</code> : the text when not
     * selected.
     * @param borderPre <code>Color</code> : the border when pre-focused, or
     * <code>null</code> for none.
     * @param backgroundPre <code>Color</code> : the background when
     * pre-focused, or <code>null</code> for none.
     * @param textPre <code>Color</code> : the text when pre-focused.
     * @param border <code>Color</code> : the border when focused, or
     * <code>null</code> for none.
     * @param background <code>Color</code> : the background when focused, or
     * <code>null</code> for none.
     * @param textColor <code>Color</code> : the text when focused.
     * @param owner <code>AutoSuggestor</code> : the popup of the label.
     */
    public SuggestionLabel(String text, Icon icon, Color notSelectedTextColor, Color borderPre, Color backgroundPre,
            Color textPre, Color border, Color background, Color textColor, AutoSuggestor owner) {
        super(text, icon, JLabel.LEFT);
        this.notSelectedTextColor = notSelectedTextColor;
        this.borderPreColor = borderPre;
        this.backgroundPreColor = backgroundPre;
        this.textPreColor = textPre;
        this.borderColor = border;
        this.backgroundColor = background;
        this.textColor = textColor;
        this.owner = owner;
        // The label must be focusable for the Enter binding, which is made WHEN_FOCUSED, to fire.
        setFocusable(true);
        // Every label starts in the colours of an unselected entry.
        setFocused(false);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                replaceWithSuggestedText();
            }
        });
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
        getActionMap().put("Enter", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                replaceWithSuggestedText();
            }
        });
    }

    /**
     * @param focused <code>boolean</code> : true for the colours of the
     * entry chosen with the keyboard, false for those of any entry.
     */
    public void setFocused(boolean focused) {
        if (focused) {
            setColors(borderColor, backgroundColor, textColor);
        } else {
            setColors(null, null, notSelectedTextColor);
        }
    }

    /**
     * The colours of the entry that Tab puts in the text.
     */
    public void setPreFocused() {
        setColors(borderPreColor, backgroundPreColor, textPreColor);
    }

    private void setColors(Color border, Color background, Color text) {
        // A null colour means no border, and a non-opaque label so the popup's background shows
        // through.
        setBorder(border == null ? null : new LineBorder(border));
        setOpaque(background != null);
        setBackground(background);
        setForeground(text);
        repaint();
    }

    /**
     * Puts the word of the label in the text in place of the word being
     * typed before the caret, and hides the popup.
     */
    public void replaceWithSuggestedText() {
        JTextPane textField = owner.getTextField();
        String typed = owner.getLastTypedWord();
        int caret = textField.getCaretPosition();
        // The typed word ends at the caret: with the caret at 7 and "pri" typed, start is 4.
        int start = caret - typed.length();
        try {
            // The typed word is replaced only when it is still just before the caret.
            if (start >= 0 && textField.getText(start, typed.length()).equalsIgnoreCase(typed)) {
                textField.getDocument().remove(start, typed.length());
            } else {
                // Otherwise nothing is removed and the word is inserted at the caret.
                start = caret;
            }
            textField.getDocument().insertString(start, getText(), null);
        } catch (BadLocationException ex) {
        }
        owner.hide();
    }
}
