package ui.components;

import flowchart.utils.UserName;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;

import languages.syntaxStyle.SyntaxStyle;

import ui.utils.RXTextUtilities;

/**
 * A text pane for code: it colours its syntax after each change, marks the
 * line of an error, and guards what is pasted in it. The lines are numbered
 * from 1.
 */
public class FTextPane extends JTextPane {

    private static final long serialVersionUID = 201903100512L;

    private static final Color COLOR_ERROR = new Color(255, 200, 200);

    /**
     * The flavor of the user that copied a text in a <code>FTextPane</code>.
     */
    private static final DataFlavor USER_FLAVOR = new DataFlavor(UserName.class, "user");

    /**
     * Paints the whole width of the line of the first position.
     */
    private static final Highlighter.HighlightPainter ERROR_PAINTER = (g, p0, p1, bounds, c) -> {
        // The highlight covers a single position; this paints its whole line across the full width
        // of the pane.
        try {
            Rectangle line = c.modelToView2D(p0).getBounds();
            g.setColor(COLOR_ERROR);
            g.fillRect(0, line.y, c.getWidth(), line.height);
        } catch (BadLocationException ex) {
        }
    };

    private PasteProtectionListener pasteProtectionListener;
    private SyntaxStyle syntaxColorizer;
    /**
     * True while a colouring waits on the event thread, so a burst of
     * changes is coloured once.
     */
    private volatile boolean colorizeWaiting;

    /**
     * -1 means no error.
     */
    private int errorLine = -1;
    private Object errorHighlight;

    /**
     * An empty pane, with the copy and paste of the protection and the
     * colouring after each change of the text.
     */
    public FTextPane() {
        // The handler in place now is kept and wrapped, so every action other than copy and paste
        // stays that of the text.
        setTransferHandler(new PasteProtectionHandler(getTransferHandler()));
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                colorizeLater();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                colorizeLater();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // The colours themselves change only attributes.
            }
        });
    }

    /**
     * @param listener <code>PasteProtectionListener</code> : decides what is
     * pasted and tags what is copied; without one, everything is pasted.
     */
    public void setPasteProtectionListener(PasteProtectionListener listener) {
        this.pasteProtectionListener = listener;
    }

    /**
     * Colours the text now and after each change.
     *
     * @param colorizer <code>SyntaxStyle</code> : the colours of the language
     * of the text.
     */
    public void setSyntaxColorizer(SyntaxStyle colorizer) {
        this.syntaxColorizer = colorizer;
        colorizeLater();
    }

    private void colorizeLater() {
        // While a colouring waits, further changes add no task.
        if (syntaxColorizer != null && !colorizeWaiting) {
            colorizeWaiting = true;
            SwingUtilities.invokeLater(() -> {
                // Cleared before the text is read, so a change made meanwhile colours again.
                colorizeWaiting = false;
                // Checked again, since the colorizer may be set to null before the task runs.
                if (syntaxColorizer != null) {
                    syntaxColorizer.colorize();
                }
            });
        }
    }

    /**
     * Marks the line of an error, with the message as its tool tip. Only one
     * error is marked.
     *
     * @param lineNumber <code>int</code> : the line, from 1; a line that is
     * not in the text (0 when it is unknown) is not marked.
     * @param message <code>String</code> : the error.
     */
    public void setError(int lineNumber, String message) {
        // Removes the previous mark first, so at most one line is marked.
        clearError();
        // Kept even for a line outside the text, so getErrorLine returns it; lines are counted
        // from 1, so 0 never matches the mouse and shows no tool tip.
        errorLine = lineNumber;
        setToolTipText(message);
        Element root = getDocument().getDefaultRootElement();
        if (lineNumber >= 1 && lineNumber <= root.getElementCount()) {
            int start = root.getElement(lineNumber - 1).getStartOffset();
            try {
                // Zero length, at the start of the line; ERROR_PAINTER widens it to the whole
                // line.
                errorHighlight = getHighlighter().addHighlight(start, start, ERROR_PAINTER);
            } catch (BadLocationException ex) {
            }
        }
        repaint();
    }

    /**
     * Takes the mark of the error away.
     */
    public void clearError() {
        errorLine = -1;
        setToolTipText(null);
        if (errorHighlight != null) {
            getHighlighter().removeHighlight(errorHighlight);
            errorHighlight = null;
        }
        repaint();
    }

    /**
     * @return <code>int</code> : the line of the error, from 1 (0 for an
     * error with no line), or -1 with no error.
     */
    public int getErrorLine() {
        return errorLine;
    }

    /**
     * The message of the error, only over its line.
     *
     * @param event <code>MouseEvent</code> : the mouse.
     * @return <code>String</code> : the tool tip, or <code>null</code>.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        // The index of the element is from 0, hence the +1 to compare with the line of the error.
        int line = getDocument().getDefaultRootElement().getElementIndex(viewToModel2D(event.getPoint())) + 1;
        return line == errorLine ? super.getToolTipText(event) : null;
    }

    /**
     * @return <code>int</code> : the line of the caret, from 1.
     */
    public int getLineNumberCaret() {
        return RXTextUtilities.getLineAtCaret(this);
    }

    /**
     * @return <code>int</code> : the last line, at the caret or above it,
     * that is not blank; 0 when there is none.
     */
    public int getLastLineNumberCaretWithText() {
        return getLastLineNumberWithText(getLineNumberCaret());
    }

    /**
     * @param lineNumber <code>int</code> : a line, from 1.
     * @return <code>int</code> : the last line, at that line or above it,
     * that is not blank; 0 when there is none.
     */
    public int getLastLineNumberWithText(int lineNumber) {
        // A line past the end starts at the last line: with 5 lines, 9 starts at 5.
        int line = Math.min(lineNumber, getDocument().getDefaultRootElement().getElementCount());
        // A line of only spaces counts as blank.
        while (line >= 1 && RXTextUtilities.getTextOnLine(this, line).trim().isEmpty()) {
            line--;
        }
        // A line below 1 skips the loop and gives 0, as does a text with only blank lines.
        return Math.max(line, 0);
    }

    /**
     * Copies with the user of the listener, and pastes through the rule of
     * the listener. Other actions are those of the text.
     */
    private class PasteProtectionHandler extends TransferHandler {

        private static final long serialVersionUID = 201903100513L;

        /**
         * The handler the look and feel gave to the text.
         */
        private final TransferHandler textHandler;

        PasteProtectionHandler(TransferHandler textHandler) {
            this.textHandler = textHandler;
        }

        @Override
        public int getSourceActions(JComponent c) {
            return textHandler.getSourceActions(c);
        }

        @Override
        public boolean canImport(TransferSupport support) {
            return textHandler.canImport(support);
        }

        @Override
        public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
            String text = getSelectedText();
            // No selection: the clipboard is left as it was.
            if (text == null) {
                return;
            }
            // The user is null without a listener; the text is still copied, tagged with null.
            UserName user = pasteProtectionListener == null ? null : pasteProtectionListener.getClipboardUser();
            clip.setContents(new UserSelection(text, user), null);
            // A cut removes the text only after the clipboard holds it, and only when the pane is
            // editable; otherwise it is a copy.
            if (action == MOVE && isEditable()) {
                replaceSelection("");
            }
        }

        @Override
        public boolean importData(TransferSupport support) {
            // Without a listener, or when it allows any paste, the text handler pastes as usual.
            if (pasteProtectionListener != null && !pasteProtectionListener.canPasteProtection()) {
                Transferable transferable = support.getTransferable();
                UserName user = null;
                String text = "";
                try {
                    if (transferable.isDataFlavorSupported(USER_FLAVOR)) {
                        // Stays null for a text copied outside a FTextPane; validateUser decides
                        // about it.
                        user = (UserName) transferable.getTransferData(USER_FLAVOR);
                    }
                    if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        text = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                    }
                } catch (UnsupportedFlavorException | IOException ex) {
                }
                if (!pasteProtectionListener.validateUser(user)) {
                    pasteProtectionListener.pasteProtectionError(text);
                    return false;
                }
            }
            // Drops also come here, so they follow the same rule.
            return textHandler.importData(support);
        }
    }

    /**
     * A text copied, tagged with the user that copied it.
     */
    private static class UserSelection extends StringSelection {

        private final UserName user;

        UserSelection(String text, UserName user) {
            super(text);
            this.user = user;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavors = super.getTransferDataFlavors();
            // The string flavors come first and the user flavor last.
            DataFlavor[] all = Arrays.copyOf(flavors, flavors.length + 1);
            all[flavors.length] = USER_FLAVOR;
            return all;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return USER_FLAVOR.equals(flavor) || super.isDataFlavorSupported(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // May return a null user.
            return USER_FLAVOR.equals(flavor) ? user : super.getTransferData(flavor);
        }
    }
}
