package flowchart.algorithm.run;

import core.data.exception.FlowchartCompileException;
import core.data.exception.FlowchartException;

import flowchart.algorithm.Program;

import java.util.ArrayList;

import ui.components.FProgressBar;
import ui.flowchart.console.Console;

/**
 * Runs a program without a window, on an input text, and gives its output.
 */
public class AutoRunProgram {

    /**
     * The start of the output of a run that failed.
     */
    public static final String ERROR = "ERROR: ";

    private final Program program;

    public AutoRunProgram(Program program) {
        this.program = program;
    }

    /**
     * Runs a program on an input, a value a line.
     *
     * @param program <code>Program</code> : the program.
     * @param input <code>String</code> : the input.
     * @param bar <code>FProgressBar</code> : shows the run, or null.
     * @return <code>String</code> : what the program wrote, or
     * <code>ERROR</code> and the message of the error.
     */
    public static String execute(Program program, String input, FProgressBar bar) {
        if (bar != null) {
            bar.setString(program.getFileName());
        }
        // A compile error is returned as the output and nothing runs.
        String error = compile(program);
        return error != null ? error : run(program, input);
    }

    /**
     * Compiles a program to run it.
     *
     * @param program <code>Program</code> : the program.
     * @return <code>String</code> : null, or <code>ERROR</code> and the
     * message of the error.
     */
    public static String compile(Program program) {
        try {
            program.compile(true);
            return null;
        } catch (FlowchartCompileException ex) {
            // Compile errors give their message through getErrorTxtMessage, run errors through
            // getTxtMessage.
            return ERROR + ex.getErrorTxtMessage();
        }
    }

    /**
     * Runs a compiled program on an input, in a hidden console that does not
     * ask for input.
     */
    private static String run(Program program, String input) {
        Console console = new Console();
        // The input is set before the run, so every read takes its value from it.
        console.askForInput = false;
        console.setInput(input);
        try {
            new GraphExecutorDebug(program, console).run();
            // The output leaves out the echo of the input read.
            return console.getOutputWithoutInput();
        } catch (FlowchartException ex) {
            return ERROR + ex.getTxtMessage();
        }
    }

    /**
     * Runs the program on each input of a problem.
     *
     * @param problemProgram <code>Program</code> : the program with the
     * problem.
     * @param bar <code>FProgressBar</code> : shows the progress, or null.
     * @return <code>ArrayList&lt;String&gt;</code> : the output of each
     * input, in order.
     */
    public ArrayList<String> testProgram(Program problemProgram, FProgressBar bar) {
        ArrayList<String> outputs = new ArrayList<>();
        if (bar != null) {
            // One unit for each input, added after each run.
            bar.setMaximum(problemProgram.myProblem.input.size());
            bar.setValue(0);
        }
        // The program is compiled once, for all the inputs.
        String error = problemProgram.myProblem.input.isEmpty() ? null : compile(program);
        for (String input : problemProgram.myProblem.input) {
            // A compile error is repeated for each input, so there is always one output for each
            // input.
            outputs.add(error != null ? error : run(program, input));
            if (bar != null) {
                bar.addValue(1);
            }
        }
        return outputs;
    }
}
