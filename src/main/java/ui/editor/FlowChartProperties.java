package ui.editor;

import flowchart.utils.Exceptions.NoAuthenticatedUserExeption;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ui.FProperties;
import ui.FloatingBarWithScroller;

/**
 * The settings of the editor that the user can change: the simple
 * instruction dialogs, the compacted code and the places of the toolbars. Only an authenticated
 * user opens it.
 */
public class FlowChartProperties extends JDialog {

    private static final long serialVersionUID = 201901010069L;

    /**
     * True until the user confirms the dialog.
     */
    public boolean isCanceled = true;

    private JCheckBox cbShapeMenuSimplify;
    private JCheckBox cbCompactedCodeTranslation;
    private JLabel lblFloatingBarFlux;
    private JComboBox<FloatingBarWithScroller.POSITION> cbFloatingBarFlux;
    private JLabel lblFloatingBarCode;
    private JComboBox<FloatingBarWithScroller.POSITION> cbFloatingBarCode;
    private JButton btOk;
    private JButton btCancel;

    /**
     * Builds the modal dialog with the current settings; it shows with
     * <code>setVisible(true)</code>.
     *
     * @param editor <code>Editor</code> : the editor, parent of the dialog.
     * @throws NoAuthenticatedUserExeption if the user of the editor is the
     * default user.
     */
    public FlowChartProperties(Editor editor) throws NoAuthenticatedUserExeption {
        // The check must follow the call to super. Throwing here leaves the dialog without
        // components, and it is never shown.
        super(editor, ModalityType.APPLICATION_MODAL);
        if (editor.getUser().isDefaultUser()) {
            throw new NoAuthenticatedUserExeption();
        }
        initComponents();
        // The texts go onto the components, so this must follow initComponents.
        I18N();
        cbShapeMenuSimplify.setSelected(FProperties.getBoolean(FProperties.keyShapeMenuSimplify));
        cbCompactedCodeTranslation.setSelected(FProperties.getBoolean(FProperties.keyCompactedCodeTranslation));
        // These string keys must match those written in btOkActionPerformed. Otherwise one setting
        // would be read and a different one written.
        cbFloatingBarFlux.setSelectedItem(FProperties.getFloatingBarPosition("keyFloatingBarFlux"));
        cbFloatingBarCode.setSelectedItem(FProperties.getFloatingBarPosition("keyFloatingBarCode"));
        pack();
        setLocationRelativeTo(editor);
    }

    /**
     * Loads the texts of the dialog in the current language.
     */
    public void I18N() {
        setTitle(EditorI18N.get("PROPERTIES.window.title"));
        cbShapeMenuSimplify.setText(EditorI18N.get("PROPERTIES.shapeMenuSimplify.title"));
        cbShapeMenuSimplify.setToolTipText(EditorI18N.get("PROPERTIES.shapeMenuSimplify.help"));
        cbCompactedCodeTranslation.setText(EditorI18N.get("PROPERTIES.compactedCodeTranslation.title"));
        cbCompactedCodeTranslation.setToolTipText(EditorI18N.get("PROPERTIES.compactedCodeTranslation.help"));
        EditorI18N.loadLabel(lblFloatingBarFlux, "PROPERTIES.floatingBarFlux");
        EditorI18N.loadLabel(lblFloatingBarCode, "PROPERTIES.floatingBarCode");
        EditorI18N.loadButton(btOk, "SHAPE_DIALOG.ok");
        EditorI18N.loadButton(btCancel, "SHAPE_DIALOG.cancel");
    }

    private void initComponents() {
        cbShapeMenuSimplify = new JCheckBox();
        cbCompactedCodeTranslation = new JCheckBox();
        lblFloatingBarFlux = new JLabel();
        cbFloatingBarFlux = new JComboBox<>(FloatingBarWithScroller.POSITION.values());
        lblFloatingBarCode = new JLabel();
        cbFloatingBarCode = new JComboBox<>(FloatingBarWithScroller.POSITION.values());
        btOk = new JButton();
        btCancel = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // With zero rows, the grid grows by two columns per row. The components are added in
        // pairs: the two check boxes share the first row, and each label sits beside its combo.
        JPanel pnSettings = new JPanel(new GridLayout(0, 2, 10, 10));
        pnSettings.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnSettings.add(cbShapeMenuSimplify);
        pnSettings.add(cbCompactedCodeTranslation);
        pnSettings.add(lblFloatingBarFlux);
        pnSettings.add(cbFloatingBarFlux);
        pnSettings.add(lblFloatingBarCode);
        pnSettings.add(cbFloatingBarCode);
        getContentPane().add(pnSettings, BorderLayout.CENTER);

        btOk.addActionListener(evt -> btOkActionPerformed());
        // Cancel leaves isCanceled true, the same as closing the window.
        btCancel.addActionListener(evt -> dispose());
        JPanel pnButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnButtons.add(btOk);
        pnButtons.add(btCancel);
        getContentPane().add(pnButtons, BorderLayout.SOUTH);
        // Enter confirms the dialog.
        getRootPane().setDefaultButton(btOk);
    }

    /**
     * Keeps the settings and closes the dialog. Saving the places of the
     * toolbars saves the settings file, the check boxes too, and moves the
     * toolbars that are open.
     */
    private void btOkActionPerformed() {
        // The check boxes are set before the positions because the save inside
        // setFloatingBarPositionAndSave also writes them. Set afterwards, they would not reach the
        // file.
        FProperties.setBoolean(FProperties.keyShapeMenuSimplify, cbShapeMenuSimplify.isSelected());
        FProperties.setBoolean(FProperties.keyCompactedCodeTranslation, cbCompactedCodeTranslation.isSelected());
        FProperties.setFloatingBarPositionAndSave("keyFloatingBarFlux",
                (FloatingBarWithScroller.POSITION) cbFloatingBarFlux.getSelectedItem());
        FProperties.setFloatingBarPositionAndSave("keyFloatingBarCode",
                (FloatingBarWithScroller.POSITION) cbFloatingBarCode.getSelectedItem());
        isCanceled = false;
        dispose();
    }
}
