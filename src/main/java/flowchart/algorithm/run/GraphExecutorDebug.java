package flowchart.algorithm.run;

import core.CoreCalculator;
import core.Memory;
import core.data.Fsymbol;
import core.data.exception.FlowchartException;

import flowchart.algorithm.FunctionGraph;
import flowchart.algorithm.Program;
import flowchart.decide.Connector;
import flowchart.decide.Do_Connector;
import flowchart.decide.Do_While;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.function.Function;
import flowchart.shape.End;
import flowchart.shape.Fshape;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ui.flowchart.console.Console;

/**
 * Runs a compiled program, an instruction at a time, reading and writing in
 * a console. The functions called in an expression run to their end inside
 * the step that calls them.
 */
public class GraphExecutorDebug {

    public RunStatistics runStatistics = new RunStatistics();

    private final Program program;
    private final Console console;
    /**
     * The global memory, then the memory of each function running, the
     * innermost last.
     */
    private final List<Memory> frames = new ArrayList<>();
    private final Memory global;
    private final Runner main;
    private Fshape nodeExecuted;
    private long start;

    /**
     * Prepares the run: the global memory is declared.
     *
     * @param program <code>Program</code> : the program, compiled.
     * @param console <code>Console</code> : where it reads and writes.
     * @throws FlowchartException if the global memory can't be declared.
     */
    public GraphExecutorDebug(Program program, Console console) throws FlowchartException {
        this.program = program;
        this.console = console;
        start = System.currentTimeMillis();
        // Without a global graph the global memory is named "" and never enters the frames.
        global = new Memory(program.getGlobalMem() == null ? "" : program.getGlobalMem().getFunctionName());
        if (program.getGlobalMem() != null) {
            frames.add(global);
            // The global declarations run to their end here, before the first step of the main
            // algorithm.
            new Runner(program.getGlobalMem().getBegin(), global).run();
        }
        // The main memory is added to the frames after the global one.
        main = new Runner(program.getMain().getBegin(), new Memory(program.getMain().getFunctionName()));
    }

    /**
     * Runs the next instruction of the main algorithm.
     *
     * @return <code>boolean</code> : false when the program ended.
     * @throws FlowchartException if the instruction fails.
     */
    public boolean step() throws FlowchartException {
        boolean running = main.step();
        // Time is counted from construction, so it includes the global declarations and any wait
        // between steps.
        runStatistics.time = System.currentTimeMillis() - start;
        return running;
    }

    /**
     * Runs the program to its end.
     *
     * @throws FlowchartException if an instruction fails.
     */
    public void run() throws FlowchartException {
        while (step()) {
            // one instruction a step
        }
    }

    /**
     * @return <code>List&lt;Memory&gt;</code> : the memories in use, the
     * innermost last.
     */
    public List<Memory> getProgramMemory() {
        return frames;
    }

    /**
     * @return <code>Fshape</code> : the last instruction executed.
     */
    public Fshape getNodeExecuted() {
        return nodeExecuted;
    }

    /**
     * @return <code>Fshape</code> : the instruction the next step runs, or
     * null at the end.
     */
    public Fshape getNextNode() {
        return main.node;
    }

    /**
     * Runs a function to its end inside the current step; an unknown name throws.
     */
    private Fsymbol call(String name, List<Fsymbol> args) throws FlowchartException {
        FunctionGraph graph = program.getFunction(name);
        if (graph == null) {
            throw new FlowchartException("CALCULATOR.unknownFunction", name);
        }
        Function function = (Function) graph.getBegin();
        Memory frame = new Memory(name);
        for (Fsymbol param : function.getParameters(args)) {
            frame.add(param);
        }
        // The run starts after the Function shape, so the shape itself is not executed.
        Runner runner = new Runner(function.next, frame);
        runner.run();
        // The value gets the declared return type, with an empty name.
        Fsymbol value = Fsymbol.create("", function.getReturnType());
        value.setValue(runner.returnValue);
        return value;
    }

    /**
     * @return <code>long</code> : the bytes of the variables in use.
     */
    private long memorySize() {
        long size = 0;
        for (Memory memory : frames) {
            for (Fsymbol symbol : memory.getMem()) {
                // Text counts 2 bytes a character, logic 1, any other type 8: a text "abc" counts
                // 6 bytes.
                size += symbol.getType() == Fsymbol.TYPE.TEXT ? 2L * symbol.getTextValue().length()
                        : symbol.getType() == Fsymbol.TYPE.LOGIC ? 1 : 8;
            }
        }
        return size;
    }

    /**
     * Runs a graph in a memory.
     */
    private final class Runner implements Fshape.Context {

        private Fshape node;
        private final Memory frame;
        /**
         * Sizes of the memory when the blocks that are open began: what they
         * declare goes when they end.
         */
        private final Deque<Integer> blocks = new ArrayDeque<>();
        private Fsymbol returnValue;

        Runner(Fshape first, Memory frame) {
            this.node = first;
            this.frame = frame;
            // The global memory is added only once, in the constructor.
            if (frame != global) {
                frames.add(frame);
            }
        }

        void run() throws FlowchartException {
            while (step()) {
                // one instruction a step
            }
        }

        boolean step() throws FlowchartException {
            if (node == null) {
                return false;
            }
            Fshape s = node;
            nodeExecuted = s;
            if (s instanceof IfThenElse) {
                // The size is kept before either branch runs; the Connector that joins them
                // truncates back to it.
                blocks.push(frame.getMem().size());
                Fshape branch = s.isTrue(this) ? s.right : s.left;
                node = branch != null ? branch : s.next;
            } else if (s instanceof Do_Connector) {
                // Pushed again on each turn of the loop; the Connector before the condition pops
                // it.
                blocks.push(frame.getMem().size());
                node = s.right != null ? s.right : s.next;
            } else if (s instanceof Do_While) {
                // True goes back to the Do_Connector, two parents up, which opens the block again.
                node = s.isTrue(this) ? s.parent.parent : s.getContinuation();
            } else {
                if (s instanceof Connector) {
                    // Each Connector closes the block opened by the last IfThenElse or
                    // Do_Connector, before it is executed.
                    frame.truncate(blocks.pop());
                }
                s.execute(this);
                // End stops this runner even if shapes follow it.
                node = s instanceof End ? null : s.getContinuation();
            }
            // The shapes that only open or join blocks are not counted as instructions.
            if (!(s instanceof Connector || s instanceof Do_Connector)) {
                runStatistics.numberOfInstructions++;
            }
            // Checked after each step of any runner, so the memory of called functions counts.
            runStatistics.maxOfMemoryInBytes = Math.max(runStatistics.maxOfMemoryInBytes, memorySize());
            // The memory of a function goes when it returns; that of the main algorithm stays.
            if (node == null && frame != global && this != main) {
                frames.remove(frame);
            }
            return node != null;
        }

        @Override
        public Fsymbol eval(String expression) throws FlowchartException {
            runStatistics.numberOfOperations++;
            // One operation for each expression, whatever it holds.
            return CoreCalculator.calculate(expression, GraphExecutorDebug.this::call, frame, global);
        }

        @Override
        public Memory getMemory() {
            return frame;
        }

        @Override
        public Fsymbol getVariable(String name) throws FlowchartException {
            // A function sees its own memory and the global one, not that of its caller.
            return Memory.find(name, frame, global);
        }

        @Override
        public String read(Fsymbol symbol, String help) throws FlowchartException {
            return console.read(symbol, help);
        }

        @Override
        public void write(String text) {
            console.write(text);
        }

        @Override
        public void writeInput(String text) {
            console.writeInput(text);
        }

        @Override
        public void setReturnValue(Fsymbol value) {
            returnValue = value;
        }
    }
}
