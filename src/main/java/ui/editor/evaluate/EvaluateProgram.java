package ui.editor.evaluate;

import core.data.exception.FlowchartException;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.algorithm.run.AutoRunProgram;
import flowchart.algorithm.run.GraphExecutorDebug;
import flowchart.algorithm.run.RunStatistics;

import i18n.utils.EditorI18N;
import i18n.utils.I18N_Utils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ui.dialogs.FMessages;
import ui.flowchart.console.Console;

import velneTec.Evaluator;
import velneTec.evaluators.NumberUtils;
import velneTec.evaluators.SpacesEvaluator;
import velneTec.evaluators.SpecialsEvaluator;
import velneTec.evaluators.WordsEvaluator;

/**
 * Evaluates the program of a student: it runs the program and the solution of
 * its problem on each input of the problem and scores each output against the
 * output of the solution.
 */
public class EvaluateProgram {

    /**
     * The evaluator of the editor.
     */
    public static EvaluateProgram instance = new EvaluateProgram();

    /**
     * Evaluates a program and keeps the result in its problem: the outputs of
     * the solution and of the program, the score and the message of each
     * input, the statistics of the runs, the date and the classification. A
     * dialog shows the result; the method returns when it is closed.
     *
     * @param parent <code>Component</code> : the parent of the dialog, it can
     * be <code>null</code>.
     * @param prog <code>Program</code> : the program, with its problem.
     */
    public void evaluate(Component parent, Program prog) {
        Problem problem = prog.myProblem;
        Program solver = problem.getSolver();
        // The four lists are parallel, with index i for input i. They are cleared so that no entry
        // from an earlier evaluation remains.
        problem.outputTeacher.clear();
        problem.outputStudent.clear();
        problem.evalValue.clear();
        problem.evalMessage.clear();
        problem.clearStatistics();
        StringBuilder lines = new StringBuilder();
        // Each program is compiled once, for all the inputs.
        String solverError = problem.input.isEmpty() ? null : AutoRunProgram.compile(solver);
        String progError = problem.input.isEmpty() ? null : AutoRunProgram.compile(prog);
        for (int i = 0; i < problem.input.size(); i++) {
            // A compile error becomes the output for every input, so a solver that fails to
            // compile turns its error text into the expected output.
            Run teacher = new Run(solver, problem.input.get(i), solverError);
            Run student = new Run(prog, problem.input.get(i), progError);
            List<String> errors = new ArrayList<>();
            double value = score(teacher.output, student.output, errors);
            String message = errors.isEmpty() ? SaveSolutionHTML.OK : String.join(" ", errors);
            problem.outputTeacher.add(teacher.output);
            problem.outputStudent.add(student.output);
            problem.evalValue.add(value);
            problem.evalMessage.add(message);
            problem.addStatistics(teacher.statistics, student.statistics);
            // The percentage is truncated, so a score of 0.987 shows as 98.
            lines.append('\n').append(I18N_Utils.format(EditorI18N.get("PROBLEM_EVALUATE.dialog.input"),
                    (i + 1) + "", (int) (value * 100) + "", message));
        }
        // The date goes first: the classification is penalised when it is past the deadline.
        problem.setDateEvaluation(new Date().getTime());
        problem.setClassificationPercentage(problem.getMeanOfEvaluations());
        // The program is marked unsaved so that the result kept in its problem is saved with it.
        prog.setIsSavedInFile(false);
        FMessages.showMessage(parent, I18N_Utils.format(EditorI18N.get("PROBLEM_EVALUATE.dialog.classification"),
                problem.getClassificationPercentage100() + "") + lines,
                EditorI18N.get("PROBLEM_EVALUATE.dialog.title"), "info");
    }

    /**
     * Scores an output. The first evaluator that applies gives the score:
     * equal or different only in the spacing, then different only in accents,
     * case or symbols; otherwise the words and the numbers found in both
     * outputs give it.
     *
     * @param teacher <code>String</code> : the output of the solution.
     * @param student <code>String</code> : the output of the program.
     * @param errors <code>List&lt;String&gt;</code> : receives the
     * differences found.
     * @return <code>double</code> : the score, in [0,1].
     */
    private static double score(String teacher, String student, List<String> errors) {
        // The order matters: the first evaluator whose evaluate returns true gives the score and
        // its errors.
        for (Evaluator evaluator : new Evaluator[]{new SpacesEvaluator(), new SpecialsEvaluator()}) {
            if (evaluator.evaluate(teacher, student)) {
                errors.addAll(evaluator.listErrors);
                return evaluator.value;
            }
        }
        Evaluator words = new WordsEvaluator();
        words.evaluate(teacher, student);
        errors.addAll(words.listErrors);
        // The words evaluator leaves the numbers out, so a wrong number lowers the score here.
        return words.value * numbersValue(teacher, student, errors);
    }

    /**
     * The fraction of the numbers of both outputs that match, as the words
     * evaluator counts the words.
     *
     * @param teacher <code>String</code> : the output of the solution.
     * @param student <code>String</code> : the output of the program.
     * @param errors <code>List&lt;String&gt;</code> : receives the numbers
     * missing and in excess.
     * @return <code>double</code> : the fraction, 1 when there are no
     * numbers.
     */
    private static double numbersValue(String teacher, String student, List<String> errors) {
        List<String> numbersTeacher = getNumbers(teacher);
        List<String> numbersStudent = getNumbers(student);
        int size = numbersTeacher.size() + numbersStudent.size();
        if (size == 0) {
            return 1.0;
        }
        // Afterwards the teacher list holds the numbers missing and the student list the numbers
        // in excess.
        Evaluator.symmetricDifference(numbersStudent, numbersTeacher);
        if (!numbersTeacher.isEmpty()) {
            errors.add("Numbers missing" + numbersTeacher);
        }
        if (!numbersStudent.isEmpty()) {
            errors.add("Numbers excess" + numbersStudent);
        }
        // For example, teacher [1, 2, 3] and student [1, 4] give size 5. The lists become [2, 3]
        // and [4], so the result is (5 - 3) / 5 = 0.4.
        return (size - numbersTeacher.size() - numbersStudent.size()) / (double) size;
    }

    /**
     * @param txt <code>String</code> : a text.
     * @return <code>List&lt;String&gt;</code> : the numbers of the text, in
     * order: what lies between the spaces and is not a word.
     */
    private static List<String> getNumbers(String txt) {
        List<String> numbers = new ArrayList<>(Arrays.asList(SpacesEvaluator.removeSpaces(txt).split(" ")));
        numbers.removeAll(NumberUtils.getNonNumbers(txt));
        numbers.remove("");
        return numbers;
    }

    /**
     * A run of a compiled program on an input, in a hidden console that does
     * not ask for input.
     */
    private static final class Run {

        /**
         * What the program wrote, trimmed, or <code>AutoRunProgram.ERROR</code>
         * and the message of the error.
         */
        String output;
        /**
         * The statistics stay empty when the program failed to compile or the executor could not
         * be built.
         */
        RunStatistics statistics = new RunStatistics();

        /**
         * @param compileError <code>String</code> : the error of the
         * compilation of the program, or null.
         */
        Run(Program program, String input, String compileError) {
            if (compileError != null) {
                output = compileError;
                return;
            }
            Console console = new Console();
            // A hidden console must not ask the user for more input.
            console.askForInput = false;
            console.setInput(input);
            try {
                GraphExecutorDebug executor = new GraphExecutorDebug(program, console);
                // The reference is taken before run, so it is kept even when run throws.
                statistics = executor.runStatistics;
                executor.run();
                // Surrounding whitespace is dropped before scoring.
                output = console.getOutputWithoutInput().trim();
            } catch (FlowchartException ex) {
                output = AutoRunProgram.ERROR + ex.getTxtMessage();
            }
        }
    }
}
