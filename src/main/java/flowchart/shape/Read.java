package flowchart.shape;

import core.CoreCalculator;
import core.data.Fsymbol;
import core.data.exception.FlowchartException;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * Reads a line of the input into a variable: <code>read x</code>.
 */
public class Read extends Fshape {

    private static final long serialVersionUID = 201901010025L;

    public static final String TAG = "READ";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return keyWord("KEYWORD.read") + " " + expression;
    }

    /**
     * The line read is a literal of the type of the variable; it is echoed
     * as the value it gave.
     */
    @Override
    public void execute(Context context) throws FlowchartException {
        // The variable must already exist in the context; the line read is calculated as a literal
        // and becomes its new value.
        Fsymbol symbol = context.getVariable(expression);
        symbol.setValue(CoreCalculator.calculate(context.read(symbol, comments), null));
        // The value is echoed, not the typed line, so the input shows what the variable got.
        context.writeInput(symbol.getTextValue() + "\n");
    }

    /**
     * A parallelogram, like the other input and output.
     *
     * @param x <code>int</code> : left.
     * @param y <code>int</code> : top.
     * @param width <code>int</code> : width.
     * @param height <code>int</code> : height.
     * @return <code>Shape</code> : the outline.
     */
    static Shape parallelogram(int x, int y, int width, int height) {
        // The slant is half the height: for height 40 the top edge runs from x + 20 to x + width
        // and the bottom edge from x to x + width - 20.
        int slant = height / 2;
        Path2D.Double p = new Path2D.Double();
        p.moveTo(x + slant, y);
        p.lineTo(x + width, y);
        p.lineTo(x + width - slant, y + height);
        p.lineTo(x, y + height);
        p.closePath();
        return p;
    }

    /**
     * The slanted sides take room from the text.
     */
    @Override
    public void measure() {
        super.measure();
        // The two slants take height / 2 each. A text 100 wide and 40 high gives width 140, with
        // 100 between the slanted sides.
        width += height;
    }

    @Override
    protected Shape getOutline() {
        return parallelogram(x, y, width, height);
    }

    @Override
    protected Color getColor() {
        return new Color(200, 230, 250);
    }
}
