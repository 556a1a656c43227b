package flowchart.algorithm;

import core.CoreCalculator;
import core.Memory;
import core.data.Flogic;
import core.data.Fsymbol;
import core.data.Ftext;
import core.data.exception.FlowchartCompileException;
import core.data.exception.FlowchartException;

import flowchart.algorithm.clipBoard.FclipBoard;
import flowchart.decide.Do_Connector;
import flowchart.decide.Do_While;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.function.Function;
import flowchart.shape.Fshape;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ui.FProperties;
import ui.NorrenoLogger;

/**
 * A program: its main algorithm, its functions and at most one global
 * memory, with the problem it solves. It is kept in a file as the text of
 * <code>getTokens</code>.
 */
public class Program implements Serializable {

    private static final long serialVersionUID = 201901010044L;

    /**
     * Extension of the program files.
     */
    public static final String EXTENSION = "prog";
    public static final String defaultFileName = "program." + EXTENSION;

    public String fileName = "";
    public Problem myProblem;
    public FclipBoard clipboard;
    private AlgorithmGraph main;
    private final List<FunctionGraph> functions = new ArrayList<>();
    private GlobalMemoryGraph globalMem;
    private final UserName user;
    private boolean savedInFile = true;
    /**
     * For each line of the text of the program, the memory there, after the
     * last compilation.
     */
    private transient List<Memory> linesMemory = new ArrayList<>();
    /**
     * For each line that the compilation goes through, its line in the text
     * the program was read from; null when the program was not read from a
     * text.
     */
    private transient List<Integer> textLines;
    /**
     * The memory at each shape, after the last compilation.
     */
    private transient Map<Fshape, Memory> shapesMemory = new IdentityHashMap<>();

    /**
     * @param user <code>UserName</code> : the author.
     */
    public Program(UserName user) {
        this.user = user;
        myProblem = new Problem(user);
    }

    /**
     * Reads a program file.
     *
     * @param fileName <code>String</code> : the file.
     * @return <code>Program</code> : the program.
     * @throws IOException if the file can't be read.
     * @throws FlowchartException if it is not a program.
     */
    public static Program loadProgram(String fileName) throws IOException, FlowchartException {
        // Read as UTF-8, the encoding saveInFile writes.
        Program program = ProgramFile.buildFromTokens(
                new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8));
        program.fileName = fileName;
        // Building the graphs marks the program as changed, so this sets it back after loading.
        program.savedInFile = true;
        return program;
    }

    public AlgorithmGraph getMain() {
        return main;
    }

    public void setMain(AlgorithmGraph main) {
        this.main = adopt(main);
    }

    public GlobalMemoryGraph getGlobalMem() {
        return globalMem;
    }

    public void setGlobalMemory(GlobalMemoryGraph memory) {
        globalMem = adopt(memory);
    }

    public void setGlobalMem(GlobalMemoryGraph memory) {
        setGlobalMemory(memory);
    }

    public List<FunctionGraph> getFunctions() {
        return functions;
    }

    /**
     * @param name <code>String</code> : a name.
     * @return <code>FunctionGraph</code> : the function with that name, or
     * null.
     */
    public FunctionGraph getFunction(String name) {
        for (FunctionGraph function : functions) {
            if (function.getFunctionName().equals(name)) {
                return function;
            }
        }
        return null;
    }

    /**
     * @return <code>List&lt;AlgorithmGraph&gt;</code> : the global memory,
     * the main algorithm and the functions, in the order of the text.
     */
    public List<AlgorithmGraph> getGraphs() {
        // Memory, main, then the functions: the order the parser uses for its line numbers, and
        // the order compile and the file follow.
        List<AlgorithmGraph> graphs = new ArrayList<>();
        if (globalMem != null) {
            graphs.add(globalMem);
        }
        if (main != null) {
            graphs.add(main);
        }
        graphs.addAll(functions);
        return graphs;
    }

    public void addFunction(FunctionGraph function) {
        addFunction(function, -1);
    }

    void addFunction(FunctionGraph function, int index) {
        // A negative or too large index puts the function at the end.
        functions.add(index < 0 || index > functions.size() ? functions.size() : index, adopt(function));
    }

    public void remove(FunctionGraph function) {
        functions.remove(function);
        savedInFile = false;
    }

    private <T extends AlgorithmGraph> T adopt(T graph) {
        if (graph != null) {
            graph.myProgram = this;
            graph.alignPatterns();
        }
        // Marked as changed even when the graph is null.
        savedInFile = false;
        return graph;
    }

    /**
     * @param name <code>String</code> : the name of a new function or
     * memory.
     * @throws FlowchartException if the program has a function or a memory
     * with that name.
     */
    public void verifyFunctionName(String name) throws FlowchartException {
        for (AlgorithmGraph graph : getGraphs()) {
            // The main algorithm is not compared.
            if (graph != main && graph.getFunctionName().equals(name)) {
                throw new FlowchartException("FUNCTION.invalidDuplicateName", name);
            }
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return <code>String</code> : the absolute path of the file.
     */
    public String getFileFullName() {
        return new File(fileName).getAbsolutePath();
    }

    public UserName getUserName() {
        return user;
    }

    public void setIsSavedInFile(boolean saved) {
        savedInFile = saved;
    }

    /**
     * Saves the program when it has changes that are not in its file.
     */
    public void tryToSave() {
        if (!savedInFile) {
            saveNow();
        }
    }

    /**
     * Writes the program in its file; an error is logged.
     */
    public void saveNow() {
        try {
            saveInFile(fileName);
            savedInFile = true;
        } catch (IOException ex) {
            NorrenoLogger.logException(fileName, ex);
        }
    }

    /**
     * Writes the program in a file.
     *
     * @param path <code>String</code> : the file.
     * @throws IOException if it can't be written.
     */
    public void saveInFile(String path) throws IOException {
        File file = new File(path);
        // A bare file name has no parent; missing folders are made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.write(file.toPath(), getTokens().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The text of the program file: the graphs, line by line, and the
     * problem.
     *
     * @return <code>String</code> : the text.
     */
    public String getTokens() {
        StringBuilder code = new StringBuilder(ProgramFile.PROGRAM + "\t1\n");
        try {
            for (AlgorithmGraph graph : getGraphs()) {
                code.append(ProgramFile.GRAPH).append('\t').append(ProgramFile.graphKind(graph)).append('\n');
                // The else line keeps no expression or comment of its own; its shape is the if,
                // whose line already has them.
                Fshape.walk(graph.getBegin(), 0, (shape, tag, depth) -> ProgramFile.token(code, tag,
                        tag.equals(IfThenElse.ELSE) ? "" : shape.getExpression(),
                        tag.equals(IfThenElse.ELSE) ? "" : shape.comments));
            }
        } catch (FlowchartException ex) {
            // The error is logged, and the text keeps what was written before it.
            NorrenoLogger.logException(fileName, ex);
        }
        if (myProblem != null && !myProblem.isEmpty()) {
            code.append(ProgramFile.PROBLEM).append('\t').append(myProblem.serialize(code.toString())).append('\n');
        }
        return code.toString();
    }

    /**
     * @return <code>Program</code> : a copy of the program and its problem.
     */
    public Program getClone() {
        try {
            // A copy through the text: new shapes and graphs; the memories of the last compilation
            // and the text lines are not carried over. The text holds no file name, so it is set
            // here.
            Program clone = ProgramFile.buildFromTokens(getTokens());
            clone.fileName = fileName;
            return clone;
        } catch (FlowchartException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Takes the algorithms of another program and the memory at each line and
     * shape that its last compilation made; the file, the problem and the
     * user stay.
     *
     * @param other <code>Program</code> : the other program.
     */
    public void setProgramCode(Program other) {
        // The same lists and map as the other program, not copies.
        linesMemory = other.linesMemory;
        shapesMemory = other.shapesMemory;
        // adopt makes the graphs of the other program belong to this one.
        setMain(other.main);
        setGlobalMemory(other.globalMem);
        // Emptied first, since addFunction appends.
        functions.clear();
        for (FunctionGraph function : other.functions) {
            addFunction(function);
        }
    }

    /**
     * Takes out what does not run: the comments.
     */
    public void cleanNonExecutableElements() {
        for (AlgorithmGraph graph : getGraphs()) {
            try {
                // The if is reached again at its else line; clearing twice changes nothing.
                Fshape.walk(graph.getBegin(), 0, (shape, tag, depth) -> shape.comments = "");
            } catch (FlowchartException ex) {
                NorrenoLogger.logException(fileName, ex);
            }
        }
    }

    public void zoomIn() {
        // The zoom goes up or down by 2.
        setZoom(Fshape.getStaticZoom() + 2);
    }

    public void zoomOut() {
        setZoom(Fshape.getStaticZoom() - 2);
    }

    public void setZoom(int zoom) {
        Fshape.setStaticZoom(zoom);
        // Every graph is placed again, since the gap between shapes is the zoom.
        getGraphs().forEach(AlgorithmGraph::alignPatterns);
    }

    public int getZoom() {
        return Fshape.getStaticZoom();
    }

    /**
     * @param line <code>int</code> : a line of the text of the program, from
     * 0.
     * @return <code>Memory</code> : the variables there at the last
     * compilation, or null.
     */
    public Memory getMemory(int line) {
        return line >= 0 && line < linesMemory.size() ? linesMemory.get(line) : null;
    }

    /**
     * @param shape <code>Fshape</code> : a shape of the program.
     * @return <code>Memory</code> : the variables there at the last
     * compilation, or null.
     */
    public Memory getMemory(Fshape shape) {
        // An identity map: a shape is found by reference, not by equals.
        return shapesMemory.get(shape);
    }

    /**
     * @return <code>boolean</code> : true when the program compiles.
     */
    public boolean compile() {
        try {
            compile(true);
            return true;
        } catch (FlowchartCompileException ex) {
            return false;
        }
    }

    /**
     * Checks every instruction: the names, the types of the expressions, the
     * functions called.
     *
     * @param keepLines <code>boolean</code> : keep the memory of each line,
     * for <code>getMemory</code>.
     * @throws FlowchartCompileException at the first error, with its line in
     * the text of the program (from 1) and its shape.
     */
    public void compile(boolean keepLines) throws FlowchartCompileException {
        compile(keepLines, null);
    }

    /**
     * Told of each line of the program as the compilation goes through it,
     * with the variables there.
     */
    public interface LineListener {

        void line(Fshape shape, String tag, int depth, Memory frame, Memory global) throws FlowchartException;
    }

    /**
     * Compiles the program, telling a listener of each line.
     *
     * @param keepLines <code>boolean</code> : keep the memory of each line.
     * @param listener <code>LineListener</code> : the listener, or null.
     * @throws FlowchartCompileException at the first error.
     */
    public void compile(boolean keepLines, LineListener listener) throws FlowchartCompileException {
        List<Memory> lines = new ArrayList<>();
        shapesMemory = new IdentityHashMap<>();
        Memory global = new Memory(globalMem == null ? "" : globalMem.getFunctionName());
        for (AlgorithmGraph graph : getGraphs()) {
            // getFunction gives the first function with a name, so a later one with the same name
            // fails, at the first line of its graph.
            if (graph != globalMem && graph != main && getFunction(graph.getFunctionName()) != graph) {
                throw new FlowchartCompileException(new FlowchartException("FUNCTION.invalidDuplicateName",
                        graph.getFunctionName()), textLine(lines.size()), graph.getBegin());
            }
            // The global memory is checked straight into the shared memory. It comes first in
            // getGraphs, so its variables are there when main and the functions are checked.
            Checker checker = new Checker(graph == globalMem ? global : new Memory(graph.getFunctionName()),
                    graph == globalMem ? null : global, listener);
            checker.check(graph, lines);
            // A null after each graph stands for the line between algorithms, matching the extra
            // entry in textLines.
            lines.add(null);
        }
        if (keepLines) {
            linesMemory = lines;
            if (textLines != null) {
                linesMemory = new ArrayList<>();
                // Stops at the shorter list; text lines that no compiled line maps to stay null.
                for (int i = 0; i < lines.size() && i < textLines.size(); i++) {
                    while (linesMemory.size() <= textLines.get(i)) {
                        linesMemory.add(null);
                    }
                    linesMemory.set(textLines.get(i), lines.get(i));
                }
            }
        }
    }

    /**
     * @param index <code>int</code> : the index of a line of the
     * compilation.
     * @return <code>int</code> : its line in the text, from 1.
     */
    private int textLine(int index) {
        // Without text lines, the line is the index counted from 1.
        return textLines == null || index >= textLines.size() ? index + 1 : textLines.get(index) + 1;
    }

    /**
     * @param textLines <code>List&lt;Integer&gt;</code> : for each line of
     * the compilation, its line in the text the program was read from.
     */
    public void setTextLines(List<Integer> textLines) {
        this.textLines = textLines;
    }

    /**
     * Tells if a word opens a block of instructions.
     *
     * @param firstWord <code>String</code> : the first word of a line; dots
     * after it are ignored.
     * @return <code>boolean</code> : true for begin, memory, function, if,
     * else and do.
     */
    public boolean isContainer(String firstWord) {
        // Dots and spaces at the end are dropped: "if..." reads as "if".
        String word = firstWord.replaceAll("[.\\s]+$", "");
        for (String key : new String[]{"KEYWORD.begin", "KEYWORD.memory", "KEYWORD.function",
            "KEYWORD.if", "KEYWORD.else", "KEYWORD.do"}) {
            if (word.equalsIgnoreCase(Fshape.keyWord(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return <code>boolean</code> : true when the setting
     * <code>keyCompactedCodeTranslation</code> asks for the code without the
     * key words of declarations and calculations.
     */
    public boolean isCompactedCodeTranslation() {
        return FProperties.getBoolean(FProperties.keyCompactedCodeTranslation);
    }

    /**
     * The compilation of a graph: it runs every instruction once, every
     * variable having the default value of its type.
     */
    private final class Checker implements Fshape.Context {

        private final Memory frame;
        private final Memory global;
        /**
         * The size of the memory at the start of each open if or do.
         */
        private final Deque<Integer> blocks = new ArrayDeque<>();
        private final LineListener listener;
        private Fsymbol.TYPE returnType;

        Checker(Memory frame, Memory global, LineListener listener) {
            this.frame = frame;
            this.global = global;
            this.listener = listener;
        }

        void check(AlgorithmGraph graph, List<Memory> lines) throws FlowchartCompileException {
            Fshape[] current = new Fshape[1];
            try {
                if (graph instanceof FunctionGraph) {
                    returnType = ((Function) graph.getBegin()).getReturnType();
                }
                Fshape.walk(graph.getBegin(), 0, (shape, tag, depth) -> {
                    current[0] = shape;
                    // At else, the variables declared in the then branch are dropped; the size
                    // stays on the stack for the endif.
                    if (tag.equals(IfThenElse.ELSE)) {
                        frame.truncate(blocks.peek());
                    } else if (tag.equals(IfThenElse.ENDIF) || shape instanceof Do_While) {
                        frame.truncate(blocks.pop());
                    }
                    // The else line runs nothing; its shape is the if, which already ran.
                    if (!tag.equals(IfThenElse.ELSE)) {
                        shape.execute(this);
                    }
                    if (listener != null) {
                        listener.line(shape, tag, depth, frame, global);
                    }
                    // The size is taken after the condition runs, and the if is not pushed again
                    // at its else line.
                    if (shape instanceof IfThenElse && !tag.equals(IfThenElse.ELSE) || shape instanceof Do_Connector) {
                        blocks.push(frame.getMem().size());
                    }
                    // The memory of a line lists the global variables first and then those of the
                    // frame; in the global memory graph the frame is the global memory.
                    Memory line = new Memory(frame.getMemoryName());
                    line.getMem().addAll(global == null ? frame.getMem() : global.getMem());
                    if (global != null) {
                        line.getMem().addAll(frame.getMem());
                    }
                    lines.add(line);
                    // The if is reached at its line and at its else; the memory of its own line is
                    // kept.
                    shapesMemory.putIfAbsent(shape, line);
                });
            } catch (FlowchartException ex) {
                // lines.size() is the index of the line that failed, which is not added yet; with
                // no shape reached yet, the error points to the begin.
                throw new FlowchartCompileException(ex, textLine(lines.size()), current[0] == null ? graph.getBegin() : current[0]);
            }
        }

        @Override
        public Fsymbol eval(String expression) throws FlowchartException {
            return CoreCalculator.check(expression, this::call, frame, global);
        }

        /**
         * A call of a function of the program: the arguments must fit the
         * parameters; it gives the default value of the type returned.
         */
        private Fsymbol call(String name, List<Fsymbol> args) throws FlowchartException {
            FunctionGraph function = getFunction(name);
            if (function == null) {
                throw new FlowchartException("CALCULATOR.unknownFunction", name);
            }
            Function begin = (Function) function.getBegin();
            // The arguments are checked against the parameters.
            begin.getParameters(args);
            return Fsymbol.create("", begin.getReturnType());
        }

        @Override
        public Memory getMemory() {
            return frame;
        }

        @Override
        public Fsymbol getVariable(String name) throws FlowchartException {
            return Memory.find(name, frame, global);
        }

        @Override
        public String read(Fsymbol symbol, String help) {
            // Compiling needs an input that fits the type: the value the symbol already has, with
            // the text terminators for a text and false for a logic value.
            return symbol instanceof Ftext ? Ftext.addTerminators(symbol.getTextValue())
                    : symbol instanceof Flogic ? Flogic.FALSE : symbol.getTextValue();
        }

        /**
         * Compiling writes nothing.
         */
        @Override
        public void write(String text) {
        }

        @Override
        public void writeInput(String text) {
        }

        @Override
        public void setReturnValue(Fsymbol value) throws FlowchartException {
            // The value is set on a new symbol of the return type, only to check that it fits.
            Fsymbol.create("", returnType).setValue(value);
        }
    }
}
