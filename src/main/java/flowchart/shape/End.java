package flowchart.shape;

import core.data.exception.FlowchartException;

import flowchart.algorithm.FunctionGraph;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * The end of an algorithm; the end of a function returns the value of its
 * expression.
 */
public class End extends Fshape {

    private static final long serialVersionUID = 201901010022L;

    public static final String TAG = "END";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        // Only the end of a function shows its expression, after the return key word.
        return algorithm instanceof FunctionGraph
                ? keyWord("KEYWORD.return") + " " + expression : keyWord("KEYWORD.end");
    }

    /**
     * A function gives back the value of the expression.
     */
    @Override
    public void execute(Context context) throws FlowchartException {
        if (algorithm instanceof FunctionGraph) {
            // The end of any other graph runs nothing.
            context.setReturnValue(context.eval(expression));
        }
    }

    @Override
    protected Shape getOutline() {
        return new RoundRectangle2D.Double(x, y, width, height, height, height);
    }

    @Override
    protected Color getColor() {
        return new Color(170, 220, 170);
    }
}
