/*
 * Start shape of an algorithm: a green rounded box labelled with the memory key word in a global
 * memory graph and the begin key word otherwise.
 */
package flowchart.shape;

import core.data.exception.FlowchartException;

import flowchart.algorithm.GlobalMemoryGraph;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * The start of the main algorithm, or of the global memory.
 */
public class Begin extends Fshape {

    private static final long serialVersionUID = 201901010021L;

    public static final String TAG = "BEGIN";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getInstruction() {
        return keyWord(algorithm instanceof GlobalMemoryGraph ? "KEYWORD.memory" : "KEYWORD.begin");
    }

    /**
     * Declares and evaluates nothing, so running it leaves the context unchanged.
     */
    @Override
    public void execute(Context context) throws FlowchartException {
    }

    @Override
    protected Shape getOutline() {
        // Corner arcs as high as the box give fully rounded ends.
        return new RoundRectangle2D.Double(x, y, width, height, height, height);
    }

    @Override
    protected Color getColor() {
        return new Color(170, 220, 170);
    }
}
