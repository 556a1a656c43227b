package flowchart.decide.IfElse;

import core.data.exception.FlowchartException;

import flowchart.shape.Fshape;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * If the condition is true runs the <code>right</code> branch, else the
 * <code>left</code> one; both end at the <code>next</code> shape, a
 * connector.
 */
public class IfThenElse extends Fshape {

    private static final long serialVersionUID = 201901010027L;

    public static final String TAG = "IF";
    /**
     * Tags of the lines of the else and of the end of the block.
     */
    public static final String ELSE = "ELSE";
    public static final String ENDIF = "ENDIF";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return keyWord("KEYWORD.if") + " " + expression;
    }

    @Override
    public String getLine(String tag) {
        // The ELSE marker gives the else key word alone. Any other tag gives the condition line
        // ending in the then key word.
        return tag.equals(ELSE) ? keyWord("KEYWORD.else") : getInstruction() + " " + keyWord("KEYWORD.then");
    }

    @Override
    public void execute(Context context) throws FlowchartException {
        // Only the check matters here: the result is dropped, but a condition that is not valid or
        // not a logic value still throws.
        isTrue(context);
    }

    @Override
    public void measure() {
        super.measure();
        width += height;
        // Multiplying before dividing rounds only once: a height of 21 gives 31.
        height = height * 3 / 2;
    }

    /**
     * A diamond.
     *
     * @param x <code>int</code> : left.
     * @param y <code>int</code> : top.
     * @param width <code>int</code> : width.
     * @param height <code>int</code> : height.
     * @return <code>Shape</code> : the outline.
     */
    public static Shape diamond(int x, int y, int width, int height) {
        Path2D.Double p = new Path2D.Double();
        // The corners are the middles of the sides of the box, drawn from the top to the right,
        // bottom and left.
        p.moveTo(x + width / 2.0, y);
        p.lineTo(x + width, y + height / 2.0);
        p.lineTo(x + width / 2.0, y + height);
        p.lineTo(x, y + height / 2.0);
        p.closePath();
        return p;
    }

    @Override
    protected Shape getOutline() {
        return diamond(x, y, width, height);
    }

    @Override
    protected Color getColor() {
        return new Color(250, 200, 200);
    }
}
