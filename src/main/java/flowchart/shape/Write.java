package flowchart.shape;

import core.data.exception.FlowchartException;

import java.awt.Color;
import java.awt.Shape;

/**
 * Writes the value of an expression in a line of the output:
 * <code>write "x=" + x</code>.
 */
public class Write extends Fshape {

    private static final long serialVersionUID = 201901010026L;

    public static final String TAG = "WRITE";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return keyWord("KEYWORD.write") + " " + expression;
    }

    @Override
    public void execute(Context context) throws FlowchartException {
        // A line break is added, so each write fills exactly one line of the output.
        context.write(context.eval(expression).getTextValue() + "\n");
    }

    /**
     * The slanted sides take room from the text.
     */
    @Override
    public void measure() {
        super.measure();
        // The same room as in Read: the two slants together take the height.
        width += height;
    }

    @Override
    protected Shape getOutline() {
        return Read.parallelogram(x, y, width, height);
    }

    @Override
    protected Color getColor() {
        return new Color(250, 220, 180);
    }
}
