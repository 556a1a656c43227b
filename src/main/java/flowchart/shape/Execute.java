/*
 * Assignment shape: running it splits the expression at the first "<-", evaluates the right side
 * and stores the value in the variable named on the left, which must already exist in the context.
 * It draws as a yellow rectangle.
 */
package flowchart.shape;

import core.data.exception.FlowchartException;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Gives a variable the value of an expression: <code>x &lt;- x + 1</code>.
 */
public class Execute extends Fshape {

    private static final long serialVersionUID = 201901010024L;

    public static final String TAG = "EXECUTE";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return expression;
    }

    /**
     * The line of the pseudo-code begins with the key word of calculations.
     */
    @Override
    public String getLine(String tag) {
        return keyWord("KEYWORD.execute") + " " + expression;
    }

    @Override
    public void execute(Context context) throws FlowchartException {
        // For "x <- x + 1" the name is "x" and "x + 1" is evaluated; an unknown name makes
        // getVariable throw.
        int assign = expression.indexOf(Define.ASSIGN);
        if (assign < 0) {
            throw new FlowchartException("FLOWCHART.invalidAssignment", expression);
        }
        context.getVariable(expression.substring(0, assign).trim())
                .setValue(context.eval(expression.substring(assign + Define.ASSIGN.length())));
    }

    @Override
    protected Shape getOutline() {
        return new Rectangle2D.Double(x, y, width, height);
    }

    @Override
    protected Color getColor() {
        return new Color(240, 240, 200);
    }
}
