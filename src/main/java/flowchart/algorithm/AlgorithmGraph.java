package flowchart.algorithm;

import flowchart.arrow.Arrow;
import flowchart.decide.Connector;
import flowchart.decide.Do_Connector;
import flowchart.decide.Do_While;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.function.Function;
import flowchart.shape.Begin;
import flowchart.shape.End;
import flowchart.shape.Fshape;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A flowchart: the main algorithm of a program (a function and the global
 * memory are kinds of it). It keeps the shapes from its begin on, places
 * them, and keeps the arrows between them.
 */
public class AlgorithmGraph implements Serializable {

    private static final long serialVersionUID = 201901010040L;

    public Program myProgram;
    /**
     * Where the graph is shown, or null.
     */
    private transient JPanel panel;
    private Fshape begin;
    public final UndoRedo undoRedo = new UndoRedo(this);
    private final List<Fshape> shapes = new ArrayList<>();
    private final List<Arrow> arrows = new ArrayList<>();
    private int width;
    private int height;

    /**
     * A graph with its begin and its end.
     *
     * @param panel <code>JPanel</code> : where the graph is shown.
     * @param program <code>Program</code> : the program of the graph.
     * @param index <code>int</code> : the place of a function in the
     * program, -1 for the end.
     */
    public AlgorithmGraph(JPanel panel, Program program, int index) {
        this.panel = panel;
        // Must come before createBegin, which an override may use to read the program.
        this.myProgram = program;
        // createBegin runs inside this constructor, before the fields of a subclass are set.
        Fshape first = createBegin();
        Fshape end = new End();
        // The begin and the end are linked both ways; an empty graph goes straight from one to the
        // other.
        first.next = end;
        end.parent = first;
        setBegin(first);
    }

    /**
     * @return <code>Fshape</code> : the first shape of a new graph.
     */
    protected Fshape createBegin() {
        return new Begin();
    }

    public Fshape getBegin() {
        return begin;
    }

    /**
     * Puts a new chain of shapes in the graph, and places it.
     *
     * @param begin <code>Fshape</code> : the first shape.
     */
    public final void setBegin(Fshape begin) {
        this.begin = begin;
        // A null parent marks the first shape of the graph.
        begin.parent = null;
        alignPatterns();
    }

    public void setPanel(JPanel panel) {
        this.panel = panel;
    }

    /**
     * @return <code>String</code> : the name of the algorithm.
     */
    public String getFunctionName() {
        return "main";
    }

    public List<Fshape> getShapes() {
        return shapes;
    }

    public List<Arrow> getArrows() {
        return arrows;
    }

    public Dimension getSize() {
        return new Dimension(width, height);
    }

    /**
     * Adds a shape or an arrow to those drawn.
     *
     * @param shape <code>Fshape</code> : the shape.
     */
    public void addToList(Fshape shape) {
        // A shape is listed once; arrows are made again at each placing, so they are not compared.
        shape.algorithm = this;
        if (shape instanceof Arrow) {
            arrows.add((Arrow) shape);
        } else if (!shapes.contains(shape)) {
            shapes.add(shape);
        }
    }

    public void removeFromList(Fshape shape) {
        if (shape instanceof Arrow) {
            arrows.remove(shape);
        } else {
            shapes.remove(shape);
        }
    }

    /**
     * Links a block to the shape an arrow leaves: the block takes the place
     * of the arrow's target.
     *
     * @param selected <code>Arrow</code> : the arrow.
     * @param blockBegin <code>Fshape</code> : the first shape of the block.
     * @return <code>Arrow</code> : the arrow to the block.
     */
    public Arrow createTopArrow(Arrow selected, Fshape blockBegin) {
        // The block takes the link of the arrow on its source; the old target is linked back by
        // createBottomArrow.
        if (selected.link == Arrow.LINK.RIGHT) {
            selected.source.right = blockBegin;
        } else if (selected.link == Arrow.LINK.LEFT) {
            selected.source.left = blockBegin;
        } else {
            selected.source.next = blockBegin;
        }
        blockBegin.parent = selected.source;
        return new Arrow(selected.source, selected.link, blockBegin);
    }

    /**
     * Links the target of an arrow after a block.
     *
     * @param selected <code>Arrow</code> : the arrow.
     * @param blockEnd <code>Fshape</code> : the last shape of the block.
     * @return <code>Arrow</code> : the arrow from the block.
     */
    public Arrow createBottomArrow(Arrow selected, Fshape blockEnd) {
        // Must run after createTopArrow, which sets only the links of the source and leaves
        // selected.target unchanged.
        blockEnd.next = selected.target;
        if (selected.target != null) {
            selected.target.parent = blockEnd;
        }
        return new Arrow(blockEnd, Arrow.LINK.NEXT, selected.target);
    }

    /**
     * Puts a new instruction on an arrow, as an edit that can be undone: an
     * if comes with the connector of its branches, a do with its connector
     * and its while.
     *
     * @param arrow <code>Arrow</code> : the arrow.
     * @param shape <code>Fshape</code> : the new instruction.
     */
    public void insert(Arrow arrow, Fshape shape) {
        undoRedo.saveState();
        Fshape end = shape;
        // An if gets its connector as next, and its branches start empty; a do gets its connector
        // and then its while.
        if (shape instanceof IfThenElse || shape instanceof Do_Connector) {
            end = new Connector();
            shape.next = end;
            end.parent = shape;
        }
        if (shape instanceof Do_Connector) {
            Fshape loop = new Do_While();
            end.next = loop;
            loop.parent = end;
            end = loop;
        }
        createTopArrow(arrow, shape);
        createBottomArrow(arrow, end);
        changed();
    }

    /**
     * @param shape <code>Fshape</code> : a shape of a graph.
     * @return <code>boolean</code> : false for the begin and the end of the
     * graph, the connectors and the arrows, which can't be taken out or
     * copied.
     */
    public static boolean isRemovable(Fshape shape) {
        return !(shape instanceof Begin || shape instanceof End || shape instanceof Function
                || shape instanceof Connector || shape instanceof Arrow);
    }

    /**
     * Takes an instruction out, with its block, as an edit that can be
     * undone. The begin and the end of the graph and the connectors stay.
     *
     * @param shape <code>Fshape</code> : the instruction.
     * @return <code>boolean</code> : false when the shape can't be taken
     * out.
     */
    public boolean remove(Fshape shape) {
        if (!isRemovable(shape)) {
            return false;
        }
        // From a while the block starts at its do: the parent of the while is the connector, whose
        // parent is the do.
        Fshape first = shape instanceof Do_While ? shape.parent.parent : shape;
        // The last shape is the connector of an if or the while of a do, so the shapes in between
        // go with it.
        Fshape last = shape instanceof IfThenElse ? shape.next
                : shape instanceof Do_Connector ? shape.next.next : shape;
        undoRedo.saveState();
        Fshape before = first.parent;
        Fshape after = last.next;
        // Finds which link of the shape before points to the block; the left is the last case.
        if (before.next == first) {
            before.next = after;
        } else if (before.right == first) {
            before.right = after;
        } else {
            before.left = after;
        }
        if (after != null) {
            after.parent = before;
        }
        changed();
        return true;
    }

    /**
     * Places the graph again after an edit; the program has changes to save.
     */
    public void changed() {
        alignPatterns();
        if (myProgram != null) {
            myProgram.setIsSavedInFile(false);
        }
    }

    /**
     * Places the shapes from the begin on, and makes their arrows: a chain
     * goes down a column; the branches of an if go to the right (then) and
     * to the left (else) and join below; the body of a do-while goes down
     * its column, with the arrow back to its start on the left.
     */
    public final void alignPatterns() {
        // Only the shapes reached from the begin are listed and drawn again.
        shapes.clear();
        arrows.clear();
        int gap = Fshape.getStaticZoom();
        // The chain is placed around column 0 and then moved so that its left edge is one gap from
        // 0: with minX -50 and gap 10, everything moves 60.
        Box box = place(begin, 0, gap, 0);
        shift(new int[]{0, 0}, gap - box.minX, box);
        width = box.maxX + gap;
        height = box.bottom + gap;
        if (panel != null) {
            panel.setPreferredSize(getSize());
            panel.revalidate();
            panel.repaint();
        }
    }

    /**
     * Draws the arrows and the shapes.
     *
     * @param g <code>Graphics2D</code> : where to draw.
     */
    public void paint(Graphics2D g) {
        // Arrows first, so the shapes are drawn over them.
        for (Arrow arrow : arrows) {
            arrow.paint(g);
        }
        for (Fshape shape : shapes) {
            shape.paint(g);
        }
    }

    /**
     * The extent of a placed chain, and its last shape.
     */
    private static final class Box {

        int minX;
        int maxX;
        int bottom;
        Fshape last;

        Box(int cx, int y) {
            minX = cx;
            maxX = cx;
            bottom = y;
        }

        void extend(Fshape s) {
            minX = Math.min(minX, s.x);
            maxX = Math.max(maxX, s.x + s.width);
        }

        void extend(Box b) {
            minX = Math.min(minX, b.minX);
            maxX = Math.max(maxX, b.maxX);
        }
    }

    private void put(Fshape s, int cx, int y, int depth) {
        s.level = depth;
        addToList(s);
        s.measure();
        // measure runs first so the width is current; the shape is centred on cx.
        s.x = cx - s.width / 2;
        s.y = y;
    }

    private void arrow(Fshape source, Arrow.LINK link, Fshape target, int... xy) {
        Arrow arrow = new Arrow(source, link, target);
        // The values are x, y pairs; an odd last value is ignored.
        for (int i = 0; i + 1 < xy.length; i += 2) {
            arrow.points.add(new Point(xy[i], xy[i + 1]));
        }
        addToList(arrow);
    }

    /**
     * The sizes of the two lists, so shift can move only what is placed after them.
     */
    private int[] mark() {
        return new int[]{shapes.size(), arrows.size()};
    }

    /**
     * Moves the shapes and arrows placed since a mark.
     */
    private void shift(int[] mark, int dx, Box box) {
        for (int i = mark[0]; i < shapes.size(); i++) {
            shapes.get(i).x += dx;
        }
        for (int i = mark[1]; i < arrows.size(); i++) {
            arrows.get(i).points.forEach(p -> p.x += dx);
        }
        box.minX += dx;
        box.maxX += dx;
    }

    private Box place(Fshape first, int cx, int y, int depth) {
        int gap = Fshape.getStaticZoom();
        Box box = new Box(cx, y);
        Fshape prev = null;
        Fshape s = first;
        while (s != null) {
            put(s, cx, y, depth);
            if (prev != null) {
                arrow(prev, Arrow.LINK.NEXT, s, cx, prev.y + prev.height, cx, s.y);
            }
            box.extend(s);
            y = s.y + s.height + gap;
            prev = s;
            if (s instanceof IfThenElse) {
                int[] mark = mark();
                // Each branch is placed around column 0 and then moved. The then branch clears the
                // diamond by a gap and stays a half gap right of cx: for cx 0, width 40, gap 10
                // and minX -30, its column is max(30, 35) = 35.
                Box t = place(s.right, 0, y + gap, depth + 1);
                int thenCx = Math.max(cx + s.width / 2 + gap, cx + gap / 2 - t.minX);
                shift(mark, thenCx, t);
                mark = mark();
                Box e = place(s.left, 0, y + gap, depth + 1);
                // The else branch is moved left in the same way, using its right edge.
                int elseCx = Math.min(cx - s.width / 2 - gap, cx - gap / 2 - e.maxX);
                shift(mark, elseCx, e);
                Fshape join = s.next;
                // The connector goes below the longer branch.
                put(join, cx, Math.max(t.bottom, e.bottom) + gap, depth);
                int vy = s.y + s.height / 2;
                int jy = join.y + join.height / 2;
                branch(s, Arrow.LINK.RIGHT, s.x + s.width, vy, thenCx, t, join.x + join.width, jy);
                branch(s, Arrow.LINK.LEFT, s.x, vy, elseCx, e, join.x, jy);
                box.extend(t);
                box.extend(e);
                box.extend(join);
                // The chain goes on after the connector, past the shapes of the branches.
                prev = join;
            } else if (s instanceof Do_Connector) {
                Fshape connector = s.next;
                Fshape loop = connector.next;
                // b.last is null when the body is empty; the connector then goes right below the
                // do.
                Box b = place(s.right, cx, y, depth + 1);
                put(connector, cx, b.last == null ? y : b.bottom + gap, depth);
                arrow(s, Arrow.LINK.RIGHT, s.right, cx, s.y + s.height, cx,
                        s.right == null ? connector.y : s.right.y);
                if (b.last != null) {
                    arrow(b.last, Arrow.LINK.NEXT, null, cx, b.bottom, cx, connector.y);
                }
                put(loop, cx, connector.y + connector.height + gap, depth);
                arrow(connector, null, loop, cx, connector.y + connector.height, cx, loop.y);
                // The arrow back runs one gap left of the body and the while, then right to the
                // middle of the left side of the do.
                int left = Math.min(b.minX, loop.x) - gap;
                int ly = loop.y + loop.height / 2;
                int cy = s.y + s.height / 2;
                arrow(loop, null, null, loop.x, ly, left, ly, left, cy, s.x, cy);
                box.extend(b);
                box.extend(loop);
                box.minX = Math.min(box.minX, left);
                prev = loop;
            }
            // Goes on from the connector or the while, past the shapes of the block.
            y = prev.y + prev.height + gap;
            s = prev.next;
        }
        box.last = prev;
        // An empty chain keeps the y it was given as its bottom.
        box.bottom = prev == null ? box.bottom : prev.y + prev.height;
        return box;
    }

    /**
     * The arrows of a branch of an if: from the vertex of the diamond to the
     * branch, and from its end to the connector.
     */
    private void branch(Fshape decision, Arrow.LINK link, int vx, int vy, int column, Box branch, int jx, int jy) {
        Fshape first = link == Arrow.LINK.RIGHT ? decision.right : decision.left;
        // An empty branch is one arrow from the vertex, down its column, to the side of the
        // connector.
        if (first == null) {
            arrow(decision, link, null, vx, vy, column, vy, column, jy, jx, jy);
        } else {
            arrow(decision, link, first, vx, vy, column, vy, column, first.y);
            arrow(branch.last, Arrow.LINK.NEXT, null, column, branch.bottom, column, jy, jx, jy);
        }
    }
}
