/*
 * Modal form that edits a Function's definition. showDialog splits the stored definition into its
 * type, name and parameter text to fill the fields. ok rebuilds "type name(params)" on a throwaway
 * Function and validates it; only if that passes does it write the definition and comments back
 * and clear isCanceled. Cancel or closing the window leaves the shape unchanged and isCanceled
 * true.
 */
package flowchart.function;

import core.data.Fsymbol;
import core.data.exception.FlowchartException;

import flowchart.algorithm.Program;
import flowchart.shape.Define;
import flowchart.shape.Fshape;
import flowchart.shape.MenuPattern;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import ui.dialogs.FMessages;
import ui.flowchart.dialogs.ShapeMenuDialog;

/**
 * The form that defines a function: the type of the value it returns, its
 * name, its parameters (<code>integer a, real b</code>) and its comments.
 */
public class MenuFunction extends ShapeMenuDialog implements MenuPattern {

    /**
     * Its items are the type names in the order of Fsymbol.TYPE.values(), so an item index equals
     * the type's ordinal, which showDialog relies on.
     */
    private final JComboBox<String> cbType = new JComboBox<>();
    private final JTextField txtName = new JTextField(20);
    private final JTextField txtParameters = new JTextField(20);
    private final JTextArea txtComments = new JTextArea(4, 20);
    private final JLabel lblType = new JLabel();
    private final JLabel lblName = new JLabel();
    private final JLabel lblParameters = new JLabel();
    private final JLabel lblComments = new JLabel();
    private final JButton btOk = new JButton();
    private final JButton btCancel = new JButton();

    /**
     * The shape being edited, set by showDialog; ok writes to it only after every check passes.
     */
    private Function function;

    private static final long serialVersionUID = 201509071215L;

    public MenuFunction() {
        super();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        txtComments.setLineWrap(true);
        txtComments.setWrapStyleWord(true);

        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        addRow(form, 0, lblType, cbType);
        addRow(form, 1, lblName, txtName);
        addRow(form, 2, lblParameters, txtParameters);
        addRow(form, 3, lblComments, new JScrollPane(txtComments));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btOk);
        buttons.add(btCancel);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        btOk.addActionListener(e -> ok());
        btCancel.addActionListener(e -> dispose());
        getRootPane().setDefaultButton(btOk);

        I18N();
        pack();
    }

    /**
     * The label goes in column 0 and the field in column 1 of the row; only the field takes extra
     * width and stretches. The same constraints object is reused because GridBagLayout copies it
     * when each component is added.
     */
    private static void addRow(JPanel form, int row, JLabel label, Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.NORTHWEST;
        form.add(label, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        form.add(field, c);
    }

    @Override
    public final void I18N() {
        setTitle(EditorI18N.get("FUNCTION_DIALOG.window.title"));
        EditorI18N.loadLabel(lblType, "FUNCTION_DIALOG.type");
        EditorI18N.loadLabel(lblName, "FUNCTION_DIALOG.name");
        EditorI18N.loadLabel(lblParameters, "FUNCTION_DIALOG.parameters");
        // The parameter field shows the same hint as its label.
        txtParameters.setToolTipText(lblParameters.getToolTipText());
        EditorI18N.loadLabel(lblComments, "FUNCTION_DIALOG.comments");
        EditorI18N.loadButton(btOk, "SHAPE_DIALOG.ok");
        EditorI18N.loadButton(btCancel, "SHAPE_DIALOG.cancel");
        // Emptying first keeps a later call from listing the types twice.
        cbType.removeAllItems();
        for (Fsymbol.TYPE type : Fsymbol.TYPE.values()) {
            cbType.addItem(type.getName());
        }
    }

    /**
     * Edits the definition and the comments of a function; the dialog is
     * modal.
     *
     * @param f <code>Fshape</code> : the <code>Function</code>, begin of a
     * graph of a program.
     * @param x <code>int</code> : horizontal place on the screen; 0 with
     * <code>y</code> 0 keeps the place set before.
     * @param y <code>int</code> : vertical place on the screen.
     */
    @Override
    public void showDialog(Fshape f, int x, int y) {
        // Stays true unless ok succeeds, so Cancel or closing the window reports a cancel.
        isCanceled = true;
        function = (Function) f;
        String definition = function.getDefinitionWithTypes();
        int open = definition.indexOf('(');
        int close = definition.lastIndexOf(')');
        String head = (open < 0 ? definition : definition.substring(0, open)).trim();
        // Same head parsing as Function.getReturnType: for "integer sum(integer a)" the head is
        // "integer sum" and "integer" gives the type. A head with no space leaves the combo box as
        // it was.
        Fsymbol.TYPE type = head.indexOf(' ') < 0 ? null : Define.getType(head.substring(0, head.indexOf(' ')));
        if (type != null) {
            cbType.setSelectedIndex(type.ordinal());
        }
        txtName.setText(function.getFunctionName());
        // For "integer sum(integer a, real b)" the field shows "integer a, real b"; no '(' or a
        // ')' before it leaves the field empty.
        txtParameters.setText(open < 0 || close < open ? "" : definition.substring(open + 1, close).trim());
        txtComments.setText(f.comments);
        // Both coordinates zero keeps the previous location.
        if (x != 0 || y != 0) {
            setLocation(x, y);
        }
        setVisible(true);
    }

    /**
     * Checks the definition written; an error is shown and the form stays
     * open.
     */
    private void ok() {
        String name = txtName.getText().trim();
        // Checking on a separate Function means a failed check leaves the edited shape untouched.
        Function check = new Function();
        // E.g. type integer, name sum and parameters "integer a" give "integer sum(integer a)".
        check.setExpression(cbType.getSelectedItem() + " " + name + "(" + txtParameters.getText().trim() + ")");
        try {
            Define.checkName(name);
            // This also runs getReturnType, so it rejects an unknown type, a malformed parameter
            // list or a bad parameter name.
            check.getParameters();
            Program program = function.algorithm == null ? null : function.algorithm.myProgram;
            // The program-wide check runs only when the name changed and the shape belongs to a
            // graph with a program.
            if (program != null && !name.equals(function.getFunctionName())) {
                program.verifyFunctionName(name);
            }
        } catch (FlowchartException ex) {
            // Returning here keeps the dialog open with what was typed, ready for correction.
            FMessages.flowchartException(ex);
            return;
        }
        // Reached only when every check passed.
        function.setExpression(check.getExpression());
        function.comments = txtComments.getText();
        isCanceled = false;
        dispose();
    }
}
