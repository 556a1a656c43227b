package flowchart.decide;

import core.data.exception.FlowchartException;

import flowchart.decide.IfElse.IfThenElse;
import flowchart.shape.Fshape;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * The point where the branches of a block join: after the two branches of an
 * if, and after the body of a do-while, before its condition.
 */
public class Connector extends Fshape {

    private static final long serialVersionUID = 201901010028L;

    @Override
    public String getTag() {
        // Both the join of an if and that of a do-while use the endif tag and line.
        return IfThenElse.ENDIF;
    }

    @Override
    public String getInstruction() {
        return "";
    }

    @Override
    public String getLine(String tag) {
        return keyWord("KEYWORD.endif");
    }

    /**
     * Nothing to do here; the executor drops what the closed block declared when it reaches a
     * connector.
     */
    @Override
    public void execute(Context context) throws FlowchartException {
    }

    @Override
    public void measure() {
        // A circle as wide as the zoom.
        width = getStaticZoom();
        height = getStaticZoom();
    }

    @Override
    protected Shape getOutline() {
        return new Ellipse2D.Double(x, y, width, height);
    }

    @Override
    protected Color getColor() {
        return Color.LIGHT_GRAY;
    }
}
