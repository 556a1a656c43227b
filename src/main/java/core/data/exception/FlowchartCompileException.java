package core.data.exception;

import javax.swing.JLabel;

/**
 * An error found while compiling a program, with the line of the text where
 * it is (0 when the line is not known).
 */
public class FlowchartCompileException extends FlowchartException {

    private static final long serialVersionUID = 201901010001L;

    /**
     * Line of the error in the text of the program, from 1; 0 when unknown.
     */
    public int lineNumber;

    /**
     * @param lineNumber <code>int</code> : line of the error.
     * @param key <code>String</code> : key of the message.
     * @param params <code>String[]</code> : parameters of the message.
     */
    public FlowchartCompileException(int lineNumber, String key, String... params) {
        super(key, params);
        this.lineNumber = lineNumber;
    }

    /**
     * The message with the line of the error.
     *
     * @return <code>String</code> : the message.
     */
    public String getErrorTxtMessage() {
        return lineNumber > 0 ? lineNumber + ": " + getTxtMessage() : getTxtMessage();
    }

    /**
     * Shows the error in a status label.
     *
     * @param label <code>JLabel</code> : the label.
     */
    public void setStatusLabel(JLabel label) {
        label.setText(getErrorTxtMessage());
        label.setToolTipText(getErrorTxtMessage());
    }
}
