package ui.flowchart.dialogs;

import flowchart.algorithm.Program;
import flowchart.decide.Do_While;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.shape.Define;
import flowchart.shape.Execute;
import flowchart.shape.Fshape;
import flowchart.shape.MenuPattern;
import flowchart.shape.Read;
import flowchart.shape.Write;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import ui.FProperties;
import ui.flowchart.expression.TextExpression;

/**
 * The dialog that edits one instruction: a declaration, a read, a write, an
 * execution, the condition of an if or of a do-while, or the value that a
 * function returns (its end).
 * <br>In the simple mode it shows only the instruction; the advanced mode
 * also shows the comments.
 */
public class ShapeMenuInstruction extends ShapeMenuDialogMultiInstruction implements MenuPattern {

    private final TextExpression expression = new TextExpression();
    private final JTextArea txtComments = new JTextArea(4, 30);
    private final JScrollPane spComments = new JScrollPane(txtComments);
    private final JButton btSimplify = new JButton();
    private final JButton btOk = new JButton();
    private final JButton btCancel = new JButton();

    private static final long serialVersionUID = 201509071215L;

    public ShapeMenuInstruction() {
        super();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(450, 0));
        expression.setFont(FProperties.getFont());
        expression.paintBackground();
        // Enter confirms the dialog instead of breaking the line.
        expression.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");
        expression.getActionMap().put("ok", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                ok();
            }
        });
        txtComments.setLineWrap(true);
        txtComments.setWrapStyleWord(true);

        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        center.add(expression, BorderLayout.NORTH);
        center.add(spComments, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btSimplify);
        buttons.add(btOk);
        buttons.add(btCancel);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        // The toggle flips isSimple through simpleOrAdvanced; it is kept in a field so the
        // superclass can reach it.
        simplifyToggle = e -> simpleOrAdvanced(!isSimple);
        btSimplify.addActionListener(simplifyToggle);
        btOk.addActionListener(e -> ok());
        btCancel.addActionListener(e -> dispose());

        // The texts are loaded before simpleOrAdvanced, which packs the dialog, so its size fits
        // the translated labels.
        I18N();
        simpleOrAdvanced(isSimple);
    }

    /**
     * @param simplify <code>boolean</code> : true shows only the
     * instruction, false also the comments.
     */
    @Override
    public void simpleOrAdvanced(boolean simplify) {
        super.simpleOrAdvanced(simplify);
        spComments.setVisible(!simplify);
        EditorI18N.loadButton(btSimplify, simplify ? "SHAPE_DIALOG.advanced" : "SHAPE_DIALOG.simple");
        // pack resizes the dialog after the comments are shown or hidden; the minimum width of 450
        // still applies.
        pack();
    }

    @Override
    public final void I18N() {
        setTitle(EditorI18N.get("SHAPE_DIALOG.window.title"));
        spComments.setBorder(BorderFactory.createTitledBorder(EditorI18N.get("SHAPE_DIALOG.comments")));
        EditorI18N.loadButton(btSimplify, isSimple ? "SHAPE_DIALOG.advanced" : "SHAPE_DIALOG.simple");
        EditorI18N.loadButton(btOk, "SHAPE_DIALOG.ok");
        EditorI18N.loadButton(btCancel, "SHAPE_DIALOG.cancel");
        expression.I18N();
    }

    /**
     * Edits the expression and the comments of an instruction; the dialog is
     * modal.
     *
     * @param f <code>Fshape</code> : the instruction, in a graph of a
     * program.
     * @param x <code>int</code> : horizontal place on the screen; 0 with
     * <code>y</code> 0 keeps the place set before.
     * @param y <code>int</code> : vertical place on the screen.
     */
    @Override
    public void showDialog(Fshape f, int x, int y) {
        // The flag is reset on every call because the same dialog can be shown again. Only ok()
        // clears it; Cancel and closing the window leave it true.
        isCanceled = true;
        Program program = f.algorithm.myProgram;
        expression.setKeyword(Fshape.keyWord(keyOf(f)));
        expression.setInstruction(f.getExpression());
        // The popup offers the variables of the memory seen at this shape.
        expression.updateMenu(program.getMemory(f), program);
        txtComments.setText(f.comments);
        pack();
        // (0, 0) keeps the location the dialog already had.
        if (x != 0 || y != 0) {
            setLocation(x, y);
        }
        // Modal: this blocks until ok(), Cancel or close. The shape is changed only when the
        // dialog was confirmed.
        setVisible(true);
        if (!isCanceled) {
            f.setExpression(expression.getInstruction());
            f.comments = txtComments.getText();
        }
    }

    private void ok() {
        isCanceled = false;
        dispose();
    }

    /**
     * @return <code>String</code> : the key of the key word of an
     * instruction; the end of a function returns a value.
     */
    private static String keyOf(Fshape f) {
        // Any shape not listed here, such as the end of a function, gets the return key word.
        if (f instanceof Define) {
            return "KEYWORD.define";
        } else if (f instanceof Read) {
            return "KEYWORD.read";
        } else if (f instanceof Write) {
            return "KEYWORD.write";
        } else if (f instanceof Execute) {
            return "KEYWORD.execute";
        } else if (f instanceof IfThenElse) {
            return "KEYWORD.if";
        } else if (f instanceof Do_While) {
            return "KEYWORD.while";
        }
        return "KEYWORD.return";
    }
}
