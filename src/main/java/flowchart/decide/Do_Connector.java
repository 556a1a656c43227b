package flowchart.decide;

import core.data.exception.FlowchartException;

import flowchart.shape.Fshape;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * The start of a do-while: its <code>right</code> branch is the body, its
 * <code>next</code> a connector, and the next of that the
 * <code>Do_While</code> with the condition, which goes back here while it is
 * true.
 */
public class Do_Connector extends Fshape {

    private static final long serialVersionUID = 201901010029L;

    public static final String TAG = "DO";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return keyWord("KEYWORD.do");
    }

    /**
     * Nothing to do here; the executor opens the block and goes into the body, or to next when
     * there is none.
     */
    @Override
    public void execute(Context context) throws FlowchartException {
    }

    @Override
    protected Shape getOutline() {
        // Without a measure of its own, the size of the ellipse is that given by Fshape.
        return new Ellipse2D.Double(x, y, width, height);
    }

    @Override
    protected Color getColor() {
        return Color.LIGHT_GRAY;
    }
}
