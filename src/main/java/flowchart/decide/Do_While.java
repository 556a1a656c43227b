/*
 * The closing condition of a do-while loop, drawn as a pink diamond labelled with the while key
 * word and its expression; running it only evaluates that expression as a logic value.
 */
package flowchart.decide;

import core.data.exception.FlowchartException;

import flowchart.decide.IfElse.IfThenElse;
import flowchart.shape.Fshape;

import java.awt.Color;
import java.awt.Shape;

/**
 * The condition of a do-while; its <code>parent.parent</code> is the
 * <code>Do_Connector</code> where the loop starts again.
 */
public class Do_While extends Fshape {

    private static final long serialVersionUID = 201901010030L;

    public static final String TAG = "WHILE";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return keyWord("KEYWORD.while") + " " + expression;
    }

    @Override
    public void execute(Context context) throws FlowchartException {
        // The boolean is dropped, but the call still throws when the expression fails to evaluate
        // or is not a logic value.
        isTrue(context);
    }

    @Override
    public void measure() {
        super.measure();
        // Room for the diamond's slanted sides: a text box 100 wide and 30 high becomes 130 wide
        // and 45 high.
        width += height;
        height = height * 3 / 2;
    }

    @Override
    protected Shape getOutline() {
        return IfThenElse.diamond(x, y, width, height);
    }

    @Override
    protected Color getColor() {
        return new Color(250, 200, 200);
    }
}
