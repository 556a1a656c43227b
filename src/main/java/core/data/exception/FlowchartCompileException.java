package core.data.exception;

import flowchart.shape.Fshape;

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
     * The shape of the error, or null.
     */
    public Fshape fshape;

    /**
     * @param lineNumber <code>int</code> : line of the error.
     * @param key <code>String</code> : key of the message.
     * @param params <code>String[]</code> : parameters of the message.
     */
    public FlowchartCompileException(int lineNumber, String key, String... params) {
        super(key, params);
        // fshape stays null with this constructor.
        this.lineNumber = lineNumber;
    }

    /**
     * An error found in an instruction of a program.
     *
     * @param cause <code>FlowchartException</code> : the error.
     * @param lineNumber <code>int</code> : line of the instruction.
     * @param fshape <code>Fshape</code> : the instruction.
     */
    public FlowchartCompileException(FlowchartException cause, int lineNumber, Fshape fshape) {
        // Only the key and the parameters are copied, not the cause, so getCause stays null and
        // the message is translated again on each call.
        super(cause.key, cause.params);
        this.lineNumber = lineNumber;
        this.fshape = fshape;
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
        // The tooltip repeats the text, so a message cut off in the label can still be read in
        // full.
        label.setText(getErrorTxtMessage());
        label.setToolTipText(getErrorTxtMessage());
    }
}
