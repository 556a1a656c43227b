/*
 * Paints an AlgorithmGraph on a canvas and turns mouse and keyboard input into edits of it. A
 * mouse press picks a shape or arrow through find and keeps it in selected, which the popup menu,
 * the key bindings and edit, copy, paste and delete all read. Edits go through the graph's
 * undoRedo: state is saved before a paste or an accepted dialog edit, and an insertion whose
 * dialog is cancelled is undone. After each change the graph is told, and then the editor. Copied
 * blocks are kept on the program, not on this view.
 */
package ui.flowchart;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.FunctionGraph;
import flowchart.algorithm.GlobalMemoryGraph;
import flowchart.algorithm.Program;
import flowchart.algorithm.clipBoard.FclipBoard;
import flowchart.arrow.Arrow;
import flowchart.decide.Connector;
import flowchart.decide.Do_Connector;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.function.Function;
import flowchart.function.MenuFunction;
import flowchart.shape.Begin;
import flowchart.shape.Define;
import flowchart.shape.End;
import flowchart.shape.Execute;
import flowchart.shape.Fshape;
import flowchart.shape.MenuPattern;
import flowchart.shape.Read;
import flowchart.shape.Write;

import i18n.utils.EditorI18N;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import ui.editor.Editor;
import ui.flowchart.dialogs.ShapeMenuDialog;
import ui.flowchart.dialogs.ShapeMenuInstruction;

/**
 * The flowchart of a graph, edited with the mouse: a click selects a shape
 * or an arrow; the menu of an arrow puts an instruction or the copied block
 * there, the menu of a shape edits, copies or deletes it; a double click
 * edits a shape. Delete, Ctrl+C and Ctrl+V do the same from the keyboard.
 */
public class FeditorScrool extends JScrollPane {

    private static final long serialVersionUID = 201901010062L;

    private final AlgorithmGraph graph;
    private final Editor editor;
    private final JPanel canvas;
    /**
     * The shape or arrow selected, or null.
     */
    private Fshape selected;

    /**
     * @param graph <code>AlgorithmGraph</code> : the graph.
     * @param editor <code>Editor</code> : the window of the editor.
     */
    public FeditorScrool(AlgorithmGraph graph, Editor editor) {
        this.graph = graph;
        this.editor = editor;
        // The canvas hands all drawing to the graph, with antialiasing on for both shapes and
        // text.
        canvas = new JPanel() {
            private static final long serialVersionUID = 201901010063L;

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                FeditorScrool.this.graph.paint(g2);
            }
        };
        canvas.setBackground(Color.WHITE);
        // The key bindings are registered for WHEN_FOCUSED, so the canvas must be able to take
        // focus; mousePressed requests it.
        canvas.setFocusable(true);
        setViewportView(canvas);
        graph.setPanel(canvas);
        graph.alignPatterns();

        canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                canvas.requestFocusInWindow();
                // Every press, right clicks included, first selects what lies under the pointer,
                // so the menu acts on the clicked item; a press on empty space clears the
                // selection.
                select(find(e.getX(), e.getY()));
                // The popup trigger is checked on both press and release because platforms differ
                // on which event carries it.
                if (e.isPopupTrigger()) {
                    showMenu(e);
                } else if (e.getClickCount() == 2 && selected != null && !(selected instanceof Arrow)) {
                    edit(selected);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showMenu(e);
                }
            }
        });
        // Gives Ctrl or Command, depending on the platform.
        int menuKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        key(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete", this::delete);
        key(KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKey), "copy", this::copy);
        key(KeyStroke.getKeyStroke(KeyEvent.VK_V, menuKey), "paste", this::paste);
    }

    public AlgorithmGraph getFluxogramGraph() {
        return graph;
    }

    private void key(KeyStroke stroke, String name, Runnable action) {
        canvas.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, name);
        canvas.getActionMap().put(name, new AbstractAction() {
            private static final long serialVersionUID = 201901010064L;

            @Override
            public void actionPerformed(ActionEvent e) {
                action.run();
            }
        });
    }

    /**
     * @return <code>Fshape</code> : the shape, or else the arrow, at a point,
     * or null.
     */
    private Fshape find(int x, int y) {
        // Shapes are searched before arrows, so a shape wins where it overlaps an arrow; its box
        // includes both edges, e.g. x=10 and width=50 catch x from 10 to 60.
        for (Fshape shape : graph.getShapes()) {
            if (x >= shape.x && x <= shape.x + shape.width && y >= shape.y && y <= shape.y + shape.height) {
                return shape;
            }
        }
        for (Arrow arrow : graph.getArrows()) {
            // Arrows with no link are never picked.
            if (arrow.link != null && arrow.contains(x, y)) {
                return arrow;
            }
        }
        return null;
    }

    private void select(Fshape shape) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = shape;
        if (selected != null) {
            selected.setSelected(true);
        }
        canvas.repaint();
    }

    private Program program() {
        return graph.myProgram;
    }

    /**
     * The menu of the selected arrow or shape.
     */
    private void showMenu(MouseEvent e) {
        if (selected == null) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        if (selected instanceof Arrow) {
            Arrow arrow = (Arrow) selected;
            item(menu, Fshape.keyWord("KEYWORD.define"), () -> insert(arrow, new Define()));
            // In a GlobalMemoryGraph only a definition can be inserted.
            if (!(graph instanceof GlobalMemoryGraph)) {
                item(menu, Fshape.keyWord("KEYWORD.read"), () -> insert(arrow, new Read()));
                item(menu, Fshape.keyWord("KEYWORD.write"), () -> insert(arrow, new Write()));
                item(menu, Fshape.keyWord("KEYWORD.execute"), () -> insert(arrow, new Execute()));
                item(menu, Fshape.keyWord("KEYWORD.if"), () -> insert(arrow, new IfThenElse()));
                item(menu, Fshape.keyWord("KEYWORD.do") + " - " + Fshape.keyWord("KEYWORD.while"),
                        () -> insert(arrow, new Do_Connector()));
            }
            menu.addSeparator();
            // Paste stays disabled until something has been copied into the program's clipboard.
            item(menu, EditorI18N.get("FLOWCHART.menu.paste"), this::paste).setEnabled(program().clipboard != null);
        } else {
            item(menu, EditorI18N.get("FLOWCHART.menu.edit"), () -> edit(selected));
            // Copy and delete are enabled only for shapes that isRemovable accepts.
            item(menu, EditorI18N.get("FLOWCHART.menu.copy"), this::copy).setEnabled(AlgorithmGraph.isRemovable(selected));
            item(menu, EditorI18N.get("FLOWCHART.menu.delete"), this::delete).setEnabled(AlgorithmGraph.isRemovable(selected));
        }
        menu.show(canvas, e.getX(), e.getY());
    }

    private JMenuItem item(JPopupMenu menu, String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        menu.add(item);
        return item;
    }

    /**
     * Puts a new instruction on an arrow and opens its dialog; a cancel takes
     * it out again.
     */
    private void insert(Arrow arrow, Fshape shape) {
        graph.insert(arrow, shape);
        // For a Do_Connector the dialog opens on the shape two steps after it, as edit does.
        Fshape edited = shape instanceof Do_Connector ? shape.next.next : shape;
        // No state is saved by this edit; on cancel a single executeUndo is made and nothing stays
        // selected.
        if (edit(edited, false)) {
            select(edited);
        } else {
            graph.undoRedo.executeUndo();
            select(null);
        }
    }

    private void edit(Fshape shape) {
        edit(shape, true);
    }

    /**
     * Edits a shape in its dialog; the change can be undone.
     *
     * @param shape <code>Fshape</code> : the shape.
     * @param undoable <code>boolean</code> : keep the state before the edit.
     * @return <code>boolean</code> : false when the dialog was cancelled.
     */
    private boolean edit(Fshape shape, boolean undoable) {
        if (shape instanceof Do_Connector) {
            shape = shape.next.next;
        }
        // Only the end of a function has something to edit: the value it returns.
        if (shape instanceof Begin || shape instanceof Connector || shape instanceof End && !(graph instanceof FunctionGraph)) {
            return false;
        }
        // The dialog changes the shape in place, so the values from before it are kept here.
        String expression = shape.getExpression();
        String comments = shape.comments;
        program().compile();
        // Functions get a MenuFunction; every other shape gets a ShapeMenuInstruction.
        Supplier<ShapeMenuDialog> dialog = shape instanceof Function ? MenuFunction::new : ShapeMenuInstruction::new;
        ShapeMenuDialog menu = dialog.get();
        menu.setLocationRelativeTo(editor);
        ((MenuPattern) menu).showDialog(shape, 0, 0);
        if (menu.isIsCanceled()) {
            return false;
        }
        if (undoable) {
            // The old values are put back just long enough for saveState to record them, then the
            // new ones are restored, so one undo returns to the text from before the dialog.
            String newExpression = shape.getExpression();
            String newComments = shape.comments;
            shape.setExpression(expression);
            shape.comments = comments;
            graph.undoRedo.saveState();
            shape.setExpression(newExpression);
            shape.comments = newComments;
        }
        // The graph is told first, then the editor.
        graph.changed();
        changed();
        return true;
    }

    /**
     * The graph was edited: the editor writes the code again.
     */
    public void changed() {
        // Without an editor, only the graph learns of the change.
        if (editor != null) {
            editor.programChanged();
        }
    }

    private void copy() {
        if (selected != null && AlgorithmGraph.isRemovable(selected)) {
            // Only removable items can be copied; the block is stored on the program, so it can be
            // pasted into any view whose graph has the same program.
            program().clipboard = new FclipBoard(selected);
        }
    }

    private void paste() {
        // Pasting needs a selected arrow; state is saved first so one undo removes the block, and
        // what insertClipBoard returns becomes the selection.
        if (selected instanceof Arrow && program().clipboard != null) {
            graph.undoRedo.saveState();
            select(program().clipboard.insertClipBoard((Arrow) selected));
            graph.changed();
            changed();
        }
    }

    private void delete() {
        // graph.remove decides whether anything is removed; the selection and the editor change
        // only when it returns true.
        if (selected != null && graph.remove(selected)) {
            select(null);
            changed();
        }
    }
}
