/*
 * Drives whole flowchart programs through their life. The shared program from ProgramTestData, or
 * one built from a few token lines, is saved and reloaded, compiled, and run either in one go by
 * AutoRunProgram or step by step in the debugger. It is also edited through the clipboard with
 * undo and redo, and drawn to images. Each test rebuilds its programs from text, so edits made in
 * one test never reach another. Errors are compared by their English messages, and compile errors
 * also by the line and shape they point at.
 */
package flowchart.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static flowchart.algorithm.ProgramTestData.program;

import core.Memory;
import core.data.exception.FlowchartCompileException;
import core.data.exception.FlowchartException;

import flowchart.algorithm.clipBoard.FclipBoard;
import flowchart.algorithm.run.AutoRunProgram;
import flowchart.algorithm.run.GraphExecutorDebug;
import flowchart.arrow.Arrow;
import flowchart.decide.Do_While;
import flowchart.decide.IfElse.IfThenElse;
import flowchart.shape.Fshape;
import flowchart.utils.Base64;
import flowchart.utils.FluxImage;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ui.flowchart.console.Console;

/**
 * Programs with every kind of instruction: saved, loaded, compiled, run,
 * edited and drawn.
 */
public class ProgramTest {

    /**
     * Gives each test an empty folder for the saved program, removed once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A program with a main algorithm that has the given lines.
     */
    private static Program main(String... lines) throws FlowchartException {
        // Each token line holds a keyword, an instruction and a comment separated by tabs; this
        // header opens a program whose only graph is main.
        StringBuilder tokens = new StringBuilder("PROGRAM\t1\nGRAPH\tMAIN\nBEGIN\t\t\n");
        for (String line : lines) {
            // A line with no tab gets two empty fields and a line with one tab gets one, so every
            // line ends with three fields.
            tokens.append(line).append(line.contains("\t") ? "\t\n" : "\t\t\n");
        }
        return ProgramFile.buildFromTokens(tokens + "END\t\t\n");
    }

    @Test
    public void savedLoadedAndRunOnTwoInputs() throws Exception {
        Program program = program();
        program.myProblem.setTitle("Sum");
        program.myProblem.setDescription("Sum up to n");
        File file = new File(folder.getRoot(), "sum.prog");
        program.saveInFile(file.getPath());

        Program loaded = Program.loadProgram(file.getPath());
        String code = program.getTokens();
        // the problem is locked with a new start each time; the code is the same
        assertEquals(code.substring(0, code.indexOf("PROBLEM")), loaded.getTokens().substring(0, code.indexOf("PROBLEM")));
        assertEquals("Sum", loaded.myProblem.title);
        assertTrue(loaded.compile());
        // With n = 5 the if takes the big branch, twice(5) = 10, and the loop sums 1..5 = 15. With
        // n = 2 it writes small, and 1 + 2 = 3.
        assertEquals("big 10\n15\n", AutoRunProgram.execute(loaded, "5", null));
        assertEquals("small\n3\n", AutoRunProgram.execute(loaded, "2", null));

        // the data of a problem without its security line is not taken as genuine
        String forged = Base64.encodeString("TITLE:" + Base64.encodeString("Sum") + "\nCLASSIFICATION:" + Base64.encodeString("1.0"));
        assertNull(Problem.load(forged));
    }

    @Test
    public void stepsKeepTheMemoryAndTheStatistics() throws Exception {
        Program program = program();
        // compile(true) is the form that throws on a compile error, unlike compile(), which other
        // tests check as a boolean.
        program.compile(true);
        Console console = new Console();
        // The console takes its input from setInput instead of asking, so the run never waits.
        console.askForInput = false;
        console.setInput("2");
        GraphExecutorDebug run = new GraphExecutorDebug(program, console);
        run.step();
        run.step();
        run.step();
        // After three steps the last node executed is the read, and n already holds 2 in the main
        // frame.
        assertTrue(run.getNodeExecuted().getInstruction().startsWith("read"));
        List<Memory> frames = run.getProgramMemory();
        // The frame list ends with the current frame, main, and starts with the global memory,
        // where total is still 0 before the loop.
        assertEquals("main", frames.get(frames.size() - 1).getMemoryName());
        assertEquals("2", frames.get(frames.size() - 1).get("n").getTextValue());
        assertEquals("0", frames.get(0).get("total").getTextValue());
        // run continues from where the steps stopped, so the output is that of a whole run with n
        // = 2.
        run.run();
        assertEquals("small\n3\n", console.getOutputWithoutInput());
        assertEquals("2\n", console.input.get(0));
        assertTrue(run.runStatistics.numberOfInstructions > 10);
        assertTrue(run.runStatistics.numberOfOperations > 5);
        // With n = 2 twice is never called, so the peak is the three integers total, n and i, at 8
        // bytes each.
        assertEquals(8 + 8 + 8, run.runStatistics.maxOfMemoryInBytes);
        // the memory of each line of the text, after the compilation
        assertNotNull(program.getMemory(7).get("i"));
    }

    @Test
    public void copiedBlockIsPastedOnAnArrow() throws Exception {
        Program program = program();
        AlgorithmGraph main = program.getMain();
        Fshape ifShape = find(main, IfThenElse.class);
        Fshape loop = find(main, Do_While.class);
        // The state is saved before the paste so that undo can bring the graph back to the program
        // as it was built.
        main.undoRedo.saveState();
        FclipBoard clip = new FclipBoard(ifShape);
        // The copied if is pasted on the arrow into end, after total is written. The output is
        // therefore big 10, then 15, then big 10 again from the pasted if.
        clip.insertClipBoard(arrowTo(main, "end"));
        assertTrue(clip.toString().trim().startsWith("if n > 3 then"));
        // a block taken for a place two levels in is written there
        assertTrue(new FclipBoard(ifShape, 2).toString().startsWith("            if n > 3 then"));
        assertEquals("big 10\n15\nbig 10\n", AutoRunProgram.execute(program, "5", null));

        main.undoRedo.executeUndo();
        // After undo, the graph is compared with a freshly built program through the pseudocode
        // from begin; redo then restores the paste for the next step.
        assertEquals(program().getMain().getBegin().getPseudoCode(), main.getBegin().getPseudoCode());
        main.undoRedo.executeRedo();

        // a do-while is copied from its while: the loop runs once more before the total is written
        new FclipBoard(loop).insertClipBoard(arrowTo(main, "write total"));
        // With the loop pasted before write total, i goes on from 5 to 6 and total gains 6, so 15
        // becomes 21.
        assertEquals("big 10\n21\nbig 10\n", AutoRunProgram.execute(program, "5", null));

        // The image of the copied block is drawn at size 12 and must have real content in both
        // directions.
        ImageIcon image = clip.getImage(12);
        assertTrue(image.getIconWidth() > 50 && image.getIconHeight() > 50);
    }

    private static Arrow arrowTo(AlgorithmGraph graph, String instruction) {
        for (Arrow arrow : graph.getArrows()) {
            // Arrows without a target are skipped, and the first arrow into a shape with exactly
            // this instruction is returned.
            if (arrow.target != null && arrow.target.getInstruction().equals(instruction)) {
                return arrow;
            }
        }
        throw new AssertionError(instruction);
    }

    private static Fshape find(AlgorithmGraph graph, Class<?> kind) {
        for (Fshape shape : graph.getShapes()) {
            // isInstance also matches subclasses, and the first matching shape in graph order is
            // returned.
            if (kind.isInstance(shape)) {
                return shape;
            }
        }
        throw new AssertionError(kind);
    }

    @Test
    public void anEvaluatedProblemWithoutPointsIsWorthItsDificulty() {
        Problem problem = new Problem(UserName.TEACHER);
        problem.setDateEvaluation(1);
        problem.setClassification(0.5);
        // With an evaluation date set and no points, the server points follow from the
        // classification: 0.5 gives 1.5 here.
        assertEquals(1.5, problem.getPointsInServer(), 0);
    }

    @Test
    public void everyGraphIsDrawn() throws Exception {
        List<ImageIcon> images = FluxImage.getImageIconAlgorithms(program(), 16);
        // There is one image per graph, namely memory, main and twice, with main at index 1.
        assertEquals(3, images.size());
        BufferedImage main = (BufferedImage) images.get(1).getImage();
        assertTrue(main.getHeight() > main.getWidth());
        // The image of the whole program is wider than the image of the main graph alone.
        assertTrue(FluxImage.getImageIcon(program(), 14).getIconWidth() > main.getWidth());
    }

    @Test
    public void compileErrorsGiveTheirLine() throws Exception {
        compileFails(main("DEFINE\tinteger a", "WRITE\tb"), 3, "The variable b does not exist.");
        compileFails(main("DEFINE\tinteger a", "EXECUTE\ta <- \"x\""), 3, "x is not a value for integer a.");
        compileFails(main("IF\t1", "ELSE", "ENDIF"), 2, "The condition 1 is not a logic value.");
        compileFails(main("IF\ttrue", "DEFINE\treal r", "ELSE", "ENDIF", "WRITE\tr"), 6, "The variable r does not exist.");
        compileFails(main("WRITE\tnone(1)"), 2, "The function none does not exist.");
        compileFails(main("DEFINE\tinteger 2x"), 2, "2x is not a valid name.");
        // a division by zero is found only when the program runs
        Program division = main("DEFINE\tinteger a", "WRITE\t1 / a");
        assertTrue(division.compile());
        assertTrue(AutoRunProgram.execute(division, "", null).startsWith(AutoRunProgram.ERROR + "Division by zero"));
    }

    private static void compileFails(Program program, int line, String message) {
        try {
            program.compile(true);
            fail(message);
        } catch (FlowchartCompileException ex) {
            assertEquals(message, ex.getTxtMessage());
            // The exception carries the line and the shape where the error was found, as well as
            // the message.
            assertEquals(line, ex.lineNumber);
            assertNotNull(ex.fshape);
        }
    }

    @Test
    public void runErrors() throws Exception {
        Program program = program();
        // Empty input leaves the read of n with nothing to take, and 3.5 is refused for the
        // integer n.
        assertEquals(AutoRunProgram.ERROR + "There is no more input to read n.", AutoRunProgram.execute(program, "", null));
        assertTrue(AutoRunProgram.execute(program, "3.5", null).startsWith(AutoRunProgram.ERROR + "3.5 is not a value"));
    }

    @Test
    public void functionsAndMemoryAreUnique() throws Exception {
        Program program = program();
        try {
            program.verifyFunctionName("twice");
            fail();
        } catch (FlowchartException ex) {
            assertEquals("There is already a function named twice.", ex.getTxtMessage());
        }
        // A second function graph is added to the program. Giving it a copy of the begin of twice
        // makes two functions named twice, so compile returns false.
        new FunctionGraph(null, program, -1);
        program.getFunctions().get(1).setBegin(program.getFunctions().get(0).getBegin().deepClone());
        assertTrue(!program.compile());
        try {
            // The shared program already has a MEMORY graph, so building refuses a second one
            // appended to its text.
            ProgramFile.buildFromTokens(ProgramTestData.PROGRAM + "GRAPH\tMEMORY\nBEGIN\t\t\nEND\t\t\n");
            fail();
        } catch (FlowchartException ex) {
            assertTrue(ex.getTxtMessage().startsWith("A program has only one global memory"));
        }
    }
}
