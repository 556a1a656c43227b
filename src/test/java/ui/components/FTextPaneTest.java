/*
 * Exercises the code pane: line numbers counted from 1 and indentation read per line, an error
 * line highlighted with its message as tooltip until cleared, an undo manager that steps over
 * style changes and only undoes text edits, and a paste check that accepts text copied by the
 * accepted user and refuses the rest.
 */
package ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import flowchart.utils.UserName;

import java.awt.datatransfer.Clipboard;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import ui.utils.RXTextUtilities;

/**
 * The code pane: lines from 1, the error mark, undo of the text only and the
 * paste protection.
 */
public class FTextPaneTest {

    @Test
    public void linesAreCountedFromOne() throws Exception {
        FTextPane pane = new FTextPane();
        pane.setText("if x then\n\n   \n    write x");
        pane.setCaretPosition(pane.getDocument().getLength());
        assertEquals(4, RXTextUtilities.getLineAtCaret(pane));
        assertEquals("    write x", RXTextUtilities.getTextOnLine(pane, 4));
        assertEquals("    ", RXTextUtilities.getIndentationOfLine(pane, 4));
        assertEquals("", RXTextUtilities.getIndentationOfLine(pane, 1));

        pane.setCaretPosition(11);
        assertEquals(3, pane.getLineNumberCaret());
        assertEquals(1, pane.getLastLineNumberCaretWithText());
        assertEquals(4, pane.getLastLineNumberWithText(4));
        assertEquals(0, pane.getLastLineNumberWithText(0));
    }

    @Test
    public void errorLineIsMarkedUntilCleared() {
        FTextPane pane = new FTextPane();
        pane.setText("begin\nwrite (\nend");
        assertEquals(-1, pane.getErrorLine());
        // setError takes a 1-based line, here the line "write (", and its message becomes the
        // tooltip.
        pane.setError(2, "missing )");
        assertEquals(2, pane.getErrorLine());
        assertEquals("missing )", pane.getToolTipText());
        assertEquals(1, pane.getHighlighter().getHighlights().length);
        // A line out of the text is kept but not marked.
        pane.setError(0, "unknown");
        assertEquals(0, pane.getErrorLine());
        assertEquals(0, pane.getHighlighter().getHighlights().length);
        pane.clearError();
        assertEquals(-1, pane.getErrorLine());
        assertNull(pane.getToolTipText());
    }

    @Test
    public void undoStepsOnlyThroughTheText() throws Exception {
        FTextPane pane = new FTextPane();
        UndoManagerWithoutStyle undo = new UndoManagerWithoutStyle();
        // Undo and redo on a manager with nothing recorded must not throw.
        undo.undo();
        undo.redo();
        pane.getDocument().addUndoableEditListener(undo);
        StyledDocument doc = pane.getStyledDocument();
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);

        doc.insertString(0, "begin\nend", null);
        doc.setCharacterAttributes(0, 5, bold, true);
        doc.insertString(5, " x", null);
        doc.setCharacterAttributes(0, 3, bold, false);
        doc.setParagraphAttributes(0, doc.getLength(), bold, false);

        // One undo steps over the three style edits and removes the inserted " x", the last text
        // edit.
        undo.undo();
        assertEquals("begin\nend", pane.getText());
        // A style change after an undo neither counts as an edit nor clears the redo history: the
        // next undo removes the first insert, and two redos bring back both inserts.
        doc.setCharacterAttributes(0, 9, bold, true);
        undo.undo();
        assertEquals("", pane.getText());
        assertFalse(undo.canUndo());
        undo.redo();
        undo.redo();
        assertEquals("begin x\nend", pane.getText());
        assertFalse(undo.canRedo());
        // The redone text still has its two lines.
        assertEquals(2, doc.getDefaultRootElement().getElementCount());
    }

    @Test
    public void pasteNeedsTheUserThatCopied() throws Exception {
        UserName ana = new UserName("ana", "Ana", "1", "ana@example.com", null, "h", "en", "US");
        UserName rui = new UserName("rui", "Rui", "2", "rui@example.com", null, "h", "en", "US");
        List<String> refused = new ArrayList<>();
        UserName[] copier = {ana};
        FTextPane pane = new FTextPane();
        pane.setPasteProtectionListener(new PasteProtectionListener() {
            @Override
            public void pasteProtectionError(String pasteStringClipboard) {
                refused.add(pasteStringClipboard);
            }

            @Override
            public boolean canPasteProtection() {
                // With this false, each paste below is accepted or refused by validateUser.
                return false;
            }

            @Override
            public boolean validateUser(UserName clipboardUser) {
                return ana.equals(clipboardUser);
            }

            @Override
            public UserName getClipboardUser() {
                return copier[0];
            }
        });
        pane.setText("write 1");
        pane.select(0, 5);
        Clipboard clipboard = new Clipboard("test");
        TransferHandler handler = pane.getTransferHandler();

        // The copy is made while ana is the copier, so pasting it at the end is accepted and
        // appends "write".
        handler.exportToClipboard(pane, clipboard, TransferHandler.COPY);
        pane.setCaretPosition(pane.getDocument().getLength());
        assertTrue(handler.importData(new TransferHandler.TransferSupport(pane, clipboard.getContents(null))));
        assertEquals("write 1write", pane.getText());

        copier[0] = rui;
        pane.select(0, 5);
        // A MOVE export cuts the selection from the pane at once, even though the paste below is
        // refused.
        handler.exportToClipboard(pane, clipboard, TransferHandler.MOVE);
        assertEquals(" 1write", pane.getText());
        // rui is not accepted, so the import returns false, leaves the text as it is and hands the
        // refused text to pasteProtectionError.
        assertFalse(handler.importData(new TransferHandler.TransferSupport(pane, clipboard.getContents(null))));
        assertEquals(" 1write", pane.getText());
        assertEquals("[write]", refused.toString());
    }
}
