package flowchart.shape;

import core.Memory;
import core.data.Fsymbol;
import core.data.exception.FlowchartException;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.Program;
import flowchart.decide.Do_Connector;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.function.Function;

import i18n.utils.FkeyWord;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

import languages.Indentation;

/**
 * An instruction of a flowchart.
 * <br>Shapes are linked: <code>next</code> is the following instruction at
 * the same level, <code>right</code> and <code>left</code> the first
 * instructions of the branches one level deeper (the then and else of an
 * if, the body of a do-while), and <code>parent</code> the shape that comes
 * before (the owner of the branch for the first shape of a branch). The last
 * shape of a branch has no <code>next</code>.
 */
public abstract class Fshape implements Serializable {

    private static final long serialVersionUID = 201901010020L;

    /**
     * Zoom of the flowcharts: the size of the font of the shapes.
     */
    private static int zoom = 14;
    /**
     * Font of the shapes, at the zoom.
     */
    public static Font myFONT = new Font(Font.MONOSPACED, Font.BOLD, zoom);

    /**
     * Measures text without a screen, with the identity transform, antialiasing and fractional
     * metrics.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    public int level;
    public Fshape next;
    public Fshape parent;
    public Fshape right;
    public Fshape left;
    /**
     * The graph of the shape; not kept in copies.
     */
    public transient AlgorithmGraph algorithm;
    public String comments = "";
    /**
     * What the user wrote: the expression, the declaration or the variable.
     */
    protected String expression = "";
    /**
     * Place and size in the graph, set by <code>alignPatterns</code>.
     */
    public int x, y, width, height;
    /**
     * The selection is not saved and is not kept by deepClone.
     */
    private transient boolean selected;

    public static int getStaticZoom() {
        return zoom;
    }

    /**
     * @param newZoom <code>int</code> : the size of the font, at least 6.
     */
    public static void setStaticZoom(int newZoom) {
        // A size below 6 is raised to 6. The font is derived from the current one, so its family
        // and style stay.
        zoom = Math.max(6, newZoom);
        myFONT = myFONT.deriveFont((float) zoom);
    }

    /**
     * @return <code>String</code> : the tag of the kind of instruction in the
     * program files.
     */
    public abstract String getTag();

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        // Stored trimmed, so the parsers never see leading or trailing spaces.
        this.expression = expression.trim();
    }

    /**
     * A key word in the current language.
     *
     * @param key <code>String</code> : the key, e.g. "KEYWORD.read".
     * @return <code>String</code> : the word.
     */
    public static String keyWord(String key) {
        return FkeyWord.get(key);
    }

    /**
     * @return <code>String</code> : the instruction as written in the
     * flowchart and in the pseudo-code.
     */
    public abstract String getInstruction();

    /**
     * What an instruction works with: the memory, the input and the output.
     * The execution of a program and its compilation (which gives each
     * variable the default value of its type) both give one.
     */
    public interface Context {

        /**
         * @param expression <code>String</code> : an expression.
         * @return <code>Fsymbol</code> : its value.
         * @throws FlowchartException if it is not valid.
         */
        Fsymbol eval(String expression) throws FlowchartException;

        /**
         * @return <code>Memory</code> : where the declarations go.
         */
        Memory getMemory();

        /**
         * @param name <code>String</code> : a name.
         * @return <code>Fsymbol</code> : the variable with that name.
         * @throws FlowchartException if there is none.
         */
        Fsymbol getVariable(String name) throws FlowchartException;

        /**
         * @param symbol <code>Fsymbol</code> : the variable to read.
         * @param help <code>String</code> : a help for the user.
         * @return <code>String</code> : the literal read.
         * @throws FlowchartException if nothing can be read.
         */
        String read(Fsymbol symbol, String help) throws FlowchartException;

        /**
         * @param text <code>String</code> : what the program writes.
         */
        void write(String text);

        /**
         * @param text <code>String</code> : the value read, as it is echoed.
         */
        void writeInput(String text);

        /**
         * @param value <code>Fsymbol</code> : the value a function returns.
         */
        void setReturnValue(Fsymbol value) throws FlowchartException;
    }

    /**
     * Does the instruction: declares, reads, writes or assigns.
     *
     * @param context <code>Context</code> : the memory, input and output.
     * @throws FlowchartException if the instruction is not valid.
     */
    public abstract void execute(Context context) throws FlowchartException;

    /**
     * The value of the condition of an if or a while.
     *
     * @param context <code>Context</code> : the memory.
     * @return <code>boolean</code> : the value of the expression.
     * @throws FlowchartException if the expression is not valid or not a
     * logic value.
     */
    public boolean isTrue(Context context) throws FlowchartException {
        Fsymbol value = context.eval(expression);
        // Only a LOGIC value is accepted; a number is never read as true or false.
        if (value.getType() != Fsymbol.TYPE.LOGIC) {
            throw new FlowchartException("FLOWCHART.notLogic", expression);
        }
        return (Boolean) value.getValue();
    }

    /**
     * The pseudo-code of the instructions from this one on, with the blocks
     * that they open.
     *
     * @return <code>String</code> : the pseudo-code.
     * @throws FlowchartException if an instruction can't be written.
     */
    public String getPseudoCode() throws FlowchartException {
        StringBuilder code = new StringBuilder();
        walk(this, level, (shape, tag, depth) -> {
            StringBuilder line = new StringBuilder();
            // The instructions are one level inside their algorithm.
            boolean inside = !(tag.equals(Begin.TAG) || tag.equals(End.TAG) || tag.equals(Function.TAG));
            // Begin, End and Function sit at the depth of the chain and every other line one
            // deeper. At depth 0 an instruction gets one SPACE, and a line of a then branch gets
            // two.
            for (int i = 0; i < depth + (inside ? 1 : 0); i++) {
                line.append(Indentation.SPACE);
            }
            line.append(shape.getLine(tag));
            // The ELSE line is visited with the if shape itself, so the if's comments are written
            // only on its own line.
            if (!tag.equals(IfThenElse.ELSE) && !shape.comments.isEmpty()) {
                // Newlines in the comments are flattened so each instruction stays on one line.
                line.append(" // ").append(shape.comments.replace("\n", " "));
            }
            code.append(line).append("\n");
        });
        return code.toString();
    }

    /**
     * The line of text of the instruction for a tag: the shape itself, or a
     * marker of its block (the "else" of an if).
     *
     * @param tag <code>String</code> : the tag.
     * @return <code>String</code> : the line.
     */
    public String getLine(String tag) {
        return getInstruction();
    }

    /**
     * Visits the lines of a chain of instructions.
     */
    public interface Visitor {

        void visit(Fshape shape, String tag, int depth) throws FlowchartException;
    }

    /**
     * Goes along a chain and its blocks in the order of the text of the
     * program: an if gives its line, its then branch, the "else" marker, its
     * else branch and its closing connector; a do gives its line, its body
     * and its while.
     *
     * @param first <code>Fshape</code> : the first shape of the chain.
     * @param depth <code>int</code> : the level of the chain.
     * @param visitor <code>Visitor</code> : told of each line.
     * @throws FlowchartException if the visitor throws it.
     */
    public static void walk(Fshape first, int depth, Visitor visitor) throws FlowchartException {
        Fshape s = first;
        while (s != null) {
            if (s instanceof IfThenElse) {
                // The then branch is right and the else branch left. The if must have a next, its
                // closing connector, which is written as ENDIF before the chain goes on after it.
                visitor.visit(s, s.getTag(), depth);
                walk(s.right, depth + 1, visitor);
                visitor.visit(s, IfThenElse.ELSE, depth);
                walk(s.left, depth + 1, visitor);
                visitor.visit(s.next, IfThenElse.ENDIF, depth);
                s = s.next.next;
            } else if (s instanceof Do_Connector) {
                visitor.visit(s, s.getTag(), depth);
                walk(s.right, depth + 1, visitor);
                // The do's next is not visited. The shape after it is the while, whose line closes
                // the body, and the chain resumes after the while.
                Fshape loop = s.next.next;
                visitor.visit(loop, loop.getTag(), depth);
                s = loop.next;
            } else {
                visitor.visit(s, s.getTag(), depth);
                s = s.next;
            }
        }
    }

    /**
     * The shape that runs after this one when it has no next: the closing
     * shape of the block whose branch this shape ends.
     *
     * @return <code>Fshape</code> : the shape, or null at the end of a graph.
     */
    public Fshape getContinuation() {
        if (next != null) {
            return next;
        }
        Fshape c = this;
        // Climbs the chain back to the first shape of the branch. In a then branch A then B, B
        // goes up to A, whose parent is the if, and the if's next, the connector, is returned.
        while (c.parent != null && c.parent.next == c) {
            c = c.parent;
        }
        // A shape with no parent ends the top chain, so there is nothing after it.
        return c.parent == null ? null : c.parent.next;
    }

    /**
     * A copy of the shape with every shape linked to it.
     *
     * @return <code>Fshape</code> : the copy, out of any graph.
     */
    public Fshape deepClone() {
        // Serializing follows next, parent, right and left, so the copy holds the whole connected
        // graph, not just the shapes after this one. Transient fields are not copied.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (Fshape) in.readObject();
            }
        } catch (IOException | ClassNotFoundException ex) {
            // ClassNotFoundException is wrapped as well, so callers handle no checked exception.
            throw new UncheckedIOException(new IOException(ex));
        }
    }

    /**
     * The shape was put in a program: the program is changed.
     *
     * @param program <code>Program</code> : the program.
     */
    public void updateProgram(Program program) {
        if (program != null) {
            // Marks the program as unsaved. A null program, as for a shape out of any graph, is
            // ignored.
            program.setIsSavedInFile(false);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets the size of the shape for its text at the zoom.
     */
    public void measure() {
        Rectangle2D text = myFONT.getStringBounds(getInstruction(), FRC);
        // The width is the text plus half a zoom on each side, and at least four zooms: text 100
        // wide at zoom 14 gives 128.
        width = Math.max(zoom * 4, (int) text.getWidth() + zoom * 2);
        height = (int) text.getHeight() + zoom;
    }

    /**
     * @return <code>Shape</code> : the outline of the shape at its place.
     */
    protected abstract Shape getOutline();

    /**
     * @return <code>Color</code> : the colour of the kind of instruction.
     */
    protected abstract Color getColor();

    /**
     * Draws the shape with its instruction.
     *
     * @param g <code>Graphics2D</code> : where to draw.
     */
    public void paint(Graphics2D g) {
        Shape outline = getOutline();
        g.setColor(getColor());
        g.fill(outline);
        // A selected shape gets a red outline, twice as thick.
        g.setColor(selected ? Color.RED : Color.DARK_GRAY);
        g.setStroke(new BasicStroke(selected ? 3 : 1.5f));
        g.draw(outline);
        String text = getInstruction();
        if (!text.isEmpty()) {
            g.setFont(myFONT);
            g.setColor(Color.BLACK);
            FontMetrics fm = g.getFontMetrics();
            // Centred: the free width is split on both sides. The baseline is the top of a
            // vertically centred line plus its ascent.
            g.drawString(text, x + (width - fm.stringWidth(text)) / 2,
                    y + (height - fm.getHeight()) / 2 + fm.getAscent());
        }
    }

    @Override
    public String toString() {
        return getInstruction();
    }
}
