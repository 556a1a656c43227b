package ui.editor.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ui.GuiTest.answer;
import static ui.GuiTest.find;
import static ui.GuiTest.onEdt;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.utils.ProgramFile;

import java.awt.Container;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A program evaluated against the solution of its problem.
 */
public class EvaluateProgramTest {

    /**
     * Reads n and writes its double.
     */
    private static final String SOLVER = String.join("\n",
            "PROGRAM\t1",
            "GRAPH\tMAIN",
            "BEGIN\t\t",
            "DEFINE\tinteger n\t",
            "READ\tn\t",
            "WRITE\tn * 2\t",
            "END\t\t") + "\n";

    /**
     * Right only when n > 3: it writes the triple of the smaller ones.
     */
    private static final String STUDENT = String.join("\n",
            "PROGRAM\t1",
            "GRAPH\tMAIN",
            "BEGIN\t\t",
            "DEFINE\tinteger n\t",
            "READ\tn\t",
            "IF\tn > 3\t",
            "WRITE\tn * 2\t",
            "ELSE\t\t",
            "WRITE\tn * 3\t",
            "ENDIF\t\t",
            "END\t\t") + "\n";

    @Test
    public void oneWrongOutputOfTwo() throws Exception {
        Program prog = ProgramFile.buildFromTokens(STUDENT);
        Problem problem = prog.myProblem;
        problem.setSolver(ProgramFile.buildFromTokens(SOLVER));
        problem.input.addAll(Arrays.asList("2", "5"));
        problem.dateLimitResolution = Long.MAX_VALUE;

        AtomicReference<String> shown = new AtomicReference<>();
        // The result dialog has one button; its first line is the classification.
        answer(JButton.class, b -> true, b -> {
            shown.set(find((Container) SwingUtilities.getWindowAncestor(b), JLabel.class, l -> true).getText());
            b.doClick();
        });
        onEdt(() -> {
            EvaluateProgram.instance.evaluate(null, prog);
            return null;
        });

        assertEquals(Arrays.asList("4", "10"), problem.outputTeacher);
        assertEquals(Arrays.asList("6", "10"), problem.outputStudent);
        assertEquals(Arrays.asList(0.0, 1.0), problem.evalValue);
        assertEquals(2, problem.evalMessage.size());
        assertEquals(SaveSolutionHTML.OK, problem.evalMessage.get(1));
        assertTrue(problem.getClassification() > 0 && problem.getClassification() < 1);
        assertEquals(0.5, problem.getClassification(), 0);
        assertTrue(problem.getDateEvaluation() > 0);
        assertEquals(2, problem.intructionsStudent.size());
        assertEquals("Classification: 50%", shown.get());
    }
}
