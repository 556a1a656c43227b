package ui.flowchart.dialogs;

import javax.swing.JDialog;

/**
 * The base of the modal dialogs that edit shapes, and of the other modal
 * dialogs of the editor.
 */
public abstract class ShapeMenuDialog extends JDialog {

    /**
     * Size of the icons of the tabs.
     */
    public static final int SIZE_TABS = 24;
    /**
     * Size of the icons of the buttons.
     */
    public static final int SIZE_BUTTONS = 32;

    /**
     * True until the user confirms the dialog.
     */
    protected boolean isCanceled = true;

    private static final long serialVersionUID = 201509071215L;

    /**
     * An application-modal dialog.
     */
    protected ShapeMenuDialog() {
        super();
        // Being application-modal, setVisible(true) blocks until the dialog is disposed, so
        // callers can read the result right after it.
        setModalityType(ModalityType.APPLICATION_MODAL);
    }

    /**
     * Loads the texts of the dialog in the current language.
     */
    public abstract void I18N();

    /**
     * @return <code>boolean</code> : true when the dialog was closed without
     * confirming it.
     */
    public boolean isIsCanceled() {
        // It stays true unless a subclass clears it on confirm.
        return isCanceled;
    }
}
