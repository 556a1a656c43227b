package ui.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * An undo manager for a styled text whose steps are only the changes of the
 * text: the changes of the attributes only (the colours of the syntax, the
 * alignment) are never a step of undo or redo.
 * <br>They are still kept, to be taken back in order before a change of the
 * text is undone or redone: a change of the text is undone on the elements
 * of the document as they were just after it.
 */
public class UndoManagerWithoutStyle extends UndoManager {

    private static final long serialVersionUID = 201903100511L;

    /**
     * The changes of attributes since the last change of the text, undo or
     * redo.
     */
    private final List<UndoableEdit> styles = new ArrayList<>();

    /**
     * Keeps a change of the text as a step; a change of attributes only is
     * kept apart.
     *
     * @param e <code>UndoableEditEvent</code> : the edit of the document.
     */
    @Override
    public synchronized void undoableEditHappened(UndoableEditEvent e) {
        UndoableEdit edit = e.getEdit();
        // A CHANGE event changes only attributes. Inserts and removals are changes of the text and
        // become steps.
        if (edit instanceof DocumentEvent && ((DocumentEvent) edit).getType() == DocumentEvent.EventType.CHANGE) {
            styles.add(edit);
            return;
        }
        // The styles since the last step belong to it; without a step they are never undone.
        if (editToBeUndone() instanceof TextEdit) {
            ((TextEdit) editToBeUndone()).styles.addAll(styles);
        }
        // The styles were given to the previous step, so they are not kept twice.
        styles.clear();
        addEdit(new TextEdit(edit));
    }

    /**
     * Undoes the last change of the text; nothing when there is none.
     */
    @Override
    public synchronized void undo() {
        if (canUndo()) {
            // The styles since the last step are taken back first, so the text change is undone on
            // the elements as they were just after it.
            undoStyles(styles);
            super.undo();
        }
    }

    /**
     * Redoes the last change of the text undone; nothing when there is none.
     */
    @Override
    public synchronized void redo() {
        if (canRedo()) {
            undoStyles(styles);
            super.redo();
        }
    }

    private static void undoStyles(List<UndoableEdit> styles) {
        for (int i = styles.size() - 1; i >= 0; i--) {
            styles.get(i).undo();
        }
        // Cleared once undone, so they are never undone twice.
        styles.clear();
    }

    /**
     * A change of the text with the changes of attributes that followed it.
     */
    private static class TextEdit extends AbstractUndoableEdit {

        private static final long serialVersionUID = 201903100514L;

        private final UndoableEdit text;
        private final List<UndoableEdit> styles = new ArrayList<>();

        TextEdit(UndoableEdit text) {
            this.text = text;
        }

        @Override
        public void undo() {
            // This throws before anything is taken back when the step cannot be undone.
            super.undo();
            // The styles are undone from the last to the first, then the text. A redo runs in the
            // opposite order.
            for (int i = styles.size() - 1; i >= 0; i--) {
                styles.get(i).undo();
            }
            text.undo();
        }

        @Override
        public void redo() {
            super.redo();
            text.redo();
            for (UndoableEdit style : styles) {
                style.redo();
            }
        }

        @Override
        public String getPresentationName() {
            return text.getPresentationName();
        }
    }
}
