package flowchart.utils;

import core.data.exception.FlowchartException;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.FunctionGraph;
import flowchart.algorithm.GlobalMemoryGraph;
import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.decide.Connector;
import flowchart.decide.Do_Connector;
import flowchart.decide.Do_While;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.function.Function;
import flowchart.shape.Begin;
import flowchart.shape.Define;
import flowchart.shape.End;
import flowchart.shape.Execute;
import flowchart.shape.Fshape;
import flowchart.shape.Read;
import flowchart.shape.Write;

import java.util.ArrayDeque;
import java.util.Deque;

import ui.FProperties;

/**
 * The text of the program files.
 * <br>A line <code>GRAPH</code> starts each algorithm (MEMORY, MAIN or
 * FUNCTION); each of its instructions is a line with its tag, its
 * expression and its comments, separated by tabs, in the order of
 * <code>Fshape.walk</code>; the last line can hold the problem.
 */
public class ProgramFile {

    public static final String PROGRAM = "PROGRAM";
    public static final String GRAPH = "GRAPH";
    public static final String PROBLEM = Problem.PROBLEM_TAG;
    public static final String MAIN = "MAIN";
    public static final String FUNCTION = "FUNCTION";
    public static final String MEMORY = "MEMORY";

    /**
     * @param graph <code>AlgorithmGraph</code> : a graph.
     * @return <code>String</code> : its kind in the file.
     */
    public static String graphKind(AlgorithmGraph graph) {
        // Any graph that is neither memory nor function is written as MAIN; end reads any unknown
        // kind as main too.
        return graph instanceof GlobalMemoryGraph ? MEMORY : graph instanceof FunctionGraph ? FUNCTION : MAIN;
    }

    /**
     * Writes a text in one field: backslashes, tabs and line breaks are
     * escaped.
     *
     * @param text <code>String</code> : the text.
     * @return <code>String</code> : the field.
     */
    public static String escape(String text) {
        // The backslash goes first. Otherwise the backslashes added for tabs and breaks would be
        // doubled again. A tab becomes backslash-t, and a real backslash-t becomes two backslashes
        // and t.
        return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Writes the line of an instruction.
     *
     * @param tokens <code>StringBuilder</code> : the text of the file.
     * @param tag <code>String</code> : the tag of the instruction.
     * @param expression <code>String</code> : its expression.
     * @param comments <code>String</code> : its comments.
     */
    public static void token(StringBuilder tokens, String tag, String expression, String comments) {
        // Each line has exactly three tab-separated fields, and the reader requires three. The tag
        // is not escaped, so a tag can't hold a tab.
        tokens.append(tag).append('\t').append(escape(expression)).append('\t').append(escape(comments)).append('\n');
    }

    private static String unescape(String field) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            // A backslash at the very end is kept as it is. Any escaped character other than t, n
            // or r stands for itself, so two backslashes give one.
            if (c == '\\' && i + 1 < field.length()) {
                c = field.charAt(++i);
                c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            text.append(c);
        }
        return text.toString();
    }

    /**
     * Builds a program from the text of its file.
     *
     * @param tokens <code>String</code> : the text.
     * @return <code>Program</code> : the program.
     * @throws FlowchartException if the text is not a program.
     */
    public static Program buildFromTokens(String tokens) throws FlowchartException {
        if (tokens.trim().isEmpty()) {
            // A problem without solver keeps an empty text: it is a new program.
            Program program = new Program(FProperties.getUser());
            program.setMain(new AlgorithmGraph(null, program, -1));
            program.setIsSavedInFile(true);
            return program;
        }
        // Both \n and \r\n line ends are read; split drops trailing empty lines.
        String[] lines = tokens.split("\r?\n");
        // Only the start of the first line is checked; the rest of that line is not read.
        if (!lines[0].startsWith(PROGRAM)) {
            throw new FlowchartException("FLOWCHART.invalidFile", lines[0]);
        }
        Problem problem = null;
        // The problem is found before any graph is built, because the user of the program comes
        // from it. When several PROBLEM lines exist, the last one wins.
        for (String line : lines) {
            if (line.startsWith(PROBLEM + "\t")) {
                problem = Problem.load(line.substring(PROBLEM.length() + 1));
            }
        }
        Program program = new Program(problem == null ? FProperties.getUser() : problem.getUser());
        if (problem != null) {
            program.myProblem = problem;
        }
        Builder builder = null;
        for (int i = 1; i < lines.length; i++) {
            // With -1 a trailing empty field is kept: "WRITE\tx\t" gives ["WRITE", "x", ""], so
            // empty comments still make three fields.
            String[] fields = lines[i].split("\t", -1);
            // PROBLEM lines were read above, and blank lines are skipped.
            if (fields[0].equals(PROBLEM) || lines[i].isEmpty()) {
                continue;
            }
            if (fields[0].equals(GRAPH)) {
                if (builder != null) {
                    // A GRAPH line ends the graph before it.
                    builder.end(program);
                }
                // A missing kind gives "", which end treats as main. Messages use lines counted
                // from 1.
                builder = new Builder(fields.length > 1 ? fields[1] : "", i + 1);
                continue;
            }
            // An instruction before any GRAPH line, or with a count of fields other than three,
            // makes the file invalid.
            if (builder == null || fields.length != 3) {
                throw new FlowchartException("FLOWCHART.invalidFile", lines[i]);
            }
            builder.add(fields[0], unescape(fields[1]), unescape(fields[2]), i + 1);
        }
        if (builder != null) {
            builder.end(program);
        }
        program.setIsSavedInFile(true);
        return program;
    }

    /**
     * Links the shapes of a graph as its lines come.
     */
    private static final class Builder {

        private final String kind;
        private final int line;
        private Fshape first;
        /**
         * The last shape of the chain being built, or null at the start of a
         * branch.
         */
        private Fshape last;
        /**
         * The shape whose branch starts, when <code>last</code> is null.
         */
        private Fshape owner;
        /**
         * Which branch of owner the next shape starts: left when true, right when false.
         */
        private boolean left;
        /**
         * The ifs and dos whose blocks are open.
         */
        private final Deque<Fshape> blocks = new ArrayDeque<>();

        Builder(String kind, int line) {
            this.kind = kind;
            this.line = line;
        }

        /**
         * The first shape heads the graph. Later shapes follow last through next, or start a
         * branch of owner when last is null.
         */
        private void attach(Fshape shape) {
            if (first == null) {
                first = shape;
            } else if (last != null) {
                last.next = shape;
                shape.parent = last;
            } else if (left) {
                owner.left = shape;
                shape.parent = owner;
            } else {
                owner.right = shape;
                shape.parent = owner;
            }
            last = shape;
        }

        /**
         * Setting last to null makes the next attach start this branch instead of chaining.
         */
        private void openBranch(Fshape shape, boolean left) {
            owner = shape;
            this.left = left;
            last = null;
        }

        /**
         * It only peeks; the caller pops. An ELSE or ENDIF with no open if, or a WHILE with no
         * open do, is invalid.
         */
        private Fshape closeBlock(Class<?> kind, String text) throws FlowchartException {
            if (blocks.isEmpty() || !kind.isInstance(blocks.peek())) {
                throw new FlowchartException("FLOWCHART.invalidFile", text);
            }
            return blocks.peek();
        }

        void add(String tag, String expression, String comments, int number) throws FlowchartException {
            Fshape shape;
            switch (tag) {
                // The if opened its right branch, and ELSE switches to the left. IF / WRITE a /
                // ELSE / WRITE b / ENDIF gives if.right = write a, if.left = write b, and if.next
                // = the join.
                case IfThenElse.ELSE:
                    openBranch(closeBlock(IfThenElse.class, tag), true);
                    return;
                case IfThenElse.ENDIF:
                case Do_While.TAG:
                    boolean isIf = tag.equals(IfThenElse.ENDIF);
                    Fshape open = closeBlock(isIf ? IfThenElse.class : Do_Connector.class, tag);
                    blocks.pop();
                    // The join follows the whole block. last points to it, so the next shape
                    // chains after the block. A do-while puts its comments on the while, and its
                    // join gets none.
                    Connector join = new Connector();
                    join.comments = isIf ? comments : "";
                    open.next = join;
                    join.parent = open;
                    last = join;
                    if (isIf) {
                        return;
                    }
                    // The while is attached after the join, so the join sits between the do and
                    // the while.
                    shape = new Do_While();
                    break;
                case Begin.TAG:
                    shape = new Begin();
                    break;
                case End.TAG:
                    shape = new End();
                    break;
                case Function.TAG:
                    shape = new Function();
                    break;
                case Define.TAG:
                    shape = new Define();
                    break;
                case Read.TAG:
                    shape = new Read();
                    break;
                case Write.TAG:
                    shape = new Write();
                    break;
                case Execute.TAG:
                    shape = new Execute();
                    break;
                case IfThenElse.TAG:
                    shape = new IfThenElse();
                    break;
                case Do_Connector.TAG:
                    shape = new Do_Connector();
                    break;
                default:
                    throw new FlowchartException("FLOWCHART.invalidFile", tag + " " + number);
            }
            shape.setExpression(expression);
            shape.comments = comments;
            attach(shape);
            // An if or do opens a block and starts its right branch with the next line.
            if (shape instanceof IfThenElse || shape instanceof Do_Connector) {
                blocks.push(shape);
                openBranch(shape, false);
            }
        }

        void end(Program program) throws FlowchartException {
            // An empty graph or a block left open makes the graph invalid.
            if (first == null || !blocks.isEmpty()) {
                throw new FlowchartException("FLOWCHART.invalidFile", GRAPH + " " + line);
            }
            switch (kind) {
                case MEMORY:
                    // A file can hold only one global memory.
                    if (program.getGlobalMem() != null) {
                        throw new FlowchartException("FLOWCHART.secondGlobalMemory", GRAPH + " " + line);
                    }
                    GlobalMemoryGraph memory = new GlobalMemoryGraph(null, program, -1);
                    memory.setBegin(first);
                    program.setGlobalMemory(memory);
                    break;
                case FUNCTION:
                    FunctionGraph function = new FunctionGraph(null, null, -1);
                    function.setBegin(first);
                    program.addFunction(function);
                    break;
                default:
                    AlgorithmGraph main = new AlgorithmGraph(null, program, -1);
                    main.setBegin(first);
                    program.setMain(main);
            }
        }
    }
}
