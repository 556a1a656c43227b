package flowchart.arrow;

import core.data.exception.FlowchartException;

import flowchart.shape.Fshape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An arrow of a flowchart: the link from a shape (its <code>next</code>, or
 * the start of its <code>right</code> or <code>left</code> branch) to the
 * shape that follows, where new instructions are put. Arrows that are not
 * links, like the one back to the start of a do-while, have no link.
 */
public class Arrow extends Fshape {

    private static final long serialVersionUID = 201901010032L;

    /**
     * The link of the source that the arrow stands for.
     */
    public enum LINK {
        NEXT, RIGHT, LEFT
    }

    public final Fshape source;
    public final LINK link;
    /**
     * The shape on the link, or null at the end of a branch.
     */
    public final Fshape target;
    /**
     * The points of the line, set when the graph is laid out.
     */
    public final List<Point> points = new ArrayList<>();

    /**
     * @param source <code>Fshape</code> : the shape the arrow leaves.
     * @param link <code>LINK</code> : its link, or null.
     * @param target <code>Fshape</code> : the shape on the link.
     */
    public Arrow(Fshape source, LINK link, Fshape target) {
        this.source = source;
        this.link = link;
        this.target = target;
        if (source != null) {
            // A branch shape sits one level deeper than its source; a next shape, or an arrow with
            // no link, on the same level.
            level = source.level + (link == LINK.NEXT || link == null ? 0 : 1);
        }
    }

    @Override
    public String getTag() {
        // An arrow has no tag or instruction, and executing it does nothing.
        return "";
    }

    @Override
    public String getInstruction() {
        return "";
    }

    @Override
    public void execute(Context context) throws FlowchartException {
    }

    /**
     * @param px <code>int</code> : x of a point.
     * @param py <code>int</code> : y of a point.
     * @return <code>boolean</code> : true when the point is on the line.
     */
    public boolean contains(int px, int py) {
        // The point is on the line within 5 pixels of any segment; fewer than two points never
        // contain it.
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1);
            Point b = points.get(i);
            if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, px, py) < 5) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void paint(Graphics2D g) {
        // A line needs two points; fewer draw nothing.
        if (points.size() < 2) {
            return;
        }
        g.setColor(isSelected() ? Color.RED : Color.DARK_GRAY);
        g.setStroke(new BasicStroke(isSelected() ? 3 : 1.5f));
        for (int i = 1; i < points.size(); i++) {
            g.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y);
        }
        // The head is at the last point, pointing along the last segment.
        Point a = points.get(points.size() - 2);
        Point b = points.get(points.size() - 1);
        double angle = Math.atan2(b.y - a.y, b.x - a.x);
        // Each side of the head is half the zoom long and 0.5 radian off the line: a zoom of 20
        // draws two 10 pixel strokes.
        int size = getStaticZoom() / 2;
        for (double side : new double[]{-0.5, 0.5}) {
            g.drawLine(b.x, b.y, (int) (b.x - size * Math.cos(angle + side)), (int) (b.y - size * Math.sin(angle + side)));
        }
    }

    @Override
    protected Shape getOutline() {
        return null;
    }

    @Override
    protected Color getColor() {
        return Color.DARK_GRAY;
    }
}
