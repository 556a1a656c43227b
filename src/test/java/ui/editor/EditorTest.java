/*
 * Tests the whole editor window through GuiTest: each test builds an Editor on the event thread
 * with a program whose file is in a temporary folder, then clicks its buttons, types into private
 * fields reached by reflection, and lets helper threads answer the modal dialogs. A flowchart is
 * drawn by right-clicking arrows and picking menu items, then saved, opened again, run and stepped
 * through. Other tests cover the evaluation boxes, compiling typed code, a load that fails, the
 * global memory, the teacher's input templates and properties, and updating a folder of
 * submissions twice.
 */
package ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ui.GuiTest.answer;
import static ui.GuiTest.click;
import static ui.GuiTest.field;
import static ui.GuiTest.find;
import static ui.GuiTest.onEdt;
import static ui.GuiTest.TRIGGER;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.algorithm.run.RunStatistics;
import flowchart.algorithm.ProgramTestData;
import flowchart.arrow.Arrow;
import flowchart.shape.Fshape;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ui.editor.evaluate.ProblemInfo;
import ui.editor.problemEditor.ProblemEditor;
import ui.editor.run.RunProgram;
import ui.flowchart.FeditorScrool;
import ui.flowchart.expression.TextExpression;

/**
 * The editor: a flowchart drawn with the mouse is saved, opened again, run
 * and stepped through.
 */
public class EditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An editor with a new program in the test folder.
     */
    private Editor editor(String name) throws Exception {
        // Everything is built on the event thread, and the program's file name points into the
        // test folder so that saves land there.
        return onEdt(() -> {
            Editor editor = new Editor(UserName.getDefaultUser(), TRIGGER);
            Program program = new Program(editor.getUser());
            program.setFileName(new File(folder.getRoot(), name).getPath());
            program.setMain(new AlgorithmGraph(new JPanel(), program, -1));
            editor.showProgram(program);
            editor.setVisible(true);
            return editor;
        });
    }

    /**
     * The editor of the teacher showing the first of programs with the
     * problem of ProgramTestData (its solver) saved in the test folder.
     */
    private Editor teacher(String... names) throws Exception {
        // The editor is created for the first name, but the program it shows is replaced below by
        // the one loaded from the saved file.
        Editor editor = editor(names[0]);
        for (String name : names) {
            // Each file holds the sample program with its own title and with the sample program as
            // the solver of its problem.
            Program program = ProgramTestData.program();
            program.myProblem.setTitle(name);
            program.myProblem.setSolver(ProgramTestData.program());
            program.saveInFile(new File(folder.getRoot(), name).getPath());
        }
        onEdt(() -> {
            editor.setUser(UserName.TEACHER);
            editor.showProgram(Program.loadProgram(new File(folder.getRoot(), names[0]).getPath()));
            return null;
        });
        return editor;
    }

    private static FeditorScrool tab(Editor editor, int index) throws Exception {
        // The tab pane is private to the flowchart editor and read by reflection; the tab is
        // selected before it is returned.
        JTabbedPane tabs = field(editor.flowChartEditor, "tpFlowchart");
        return onEdt(() -> {
            tabs.setSelectedIndex(index);
            return (FeditorScrool) tabs.getComponentAt(index);
        });
    }

    /**
     * Right-clicks the arrow the predicate accepts, picks the item of its
     * menu, and types the instruction in the dialog.
     */
    private static void insert(FeditorScrool view, Predicate<Arrow> where, String item, String text) throws Exception {
        // The answer is registered before the right-click because picking the menu item opens the
        // instruction dialog modally and blocks this event-thread call until the dialog is
        // answered.
        answer(TextExpression.class, t -> true, t -> {
            t.setInstruction(text);
            find(SwingUtilities.getWindowAncestor(t), JButton.class, b -> b.getText().equals("OK")).doClick();
        });
        onEdt(() -> {
            // Only arrows with a link are candidates, and the first one the predicate accepts is
            // used.
            Arrow arrow = view.getFluxogramGraph().getArrows().stream().filter(a -> a.link != null && where.test(a))
                    .findFirst().get();
            Point a = arrow.points.get(0);
            Point b = arrow.points.get(1);
            JComponent canvas = (JComponent) view.getViewport().getView();
            // A right-button press at the midpoint of the arrow's first segment, flagged as a
            // popup trigger, opens the arrow's menu.
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    (a.x + b.x) / 2, (a.y + b.y) / 2, 1, true, MouseEvent.BUTTON3));
            // The menu just opened is the first element of the menu selection manager's selected
            // path.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            find((Container) menu, JMenuItem.class, i -> i.getText().equals(item)).doClick();
            return null;
        });
    }

    private static Predicate<Arrow> to(String instruction) {
        // Matches an arrow by the instruction of the shape it points to.
        return a -> a.target != null && a.target.getInstruction().equals(instruction);
    }

    @Test
    public void drawSaveOpenRunAndDebug() throws Exception {
        Editor editor = editor("double.prog");
        FeditorScrool main = tab(editor, 0);
        // Each insert on the arrow into end puts the instruction just before end, so the order of
        // these calls is the order of the program.
        insert(main, to("end"), "define", "integer n");
        insert(main, to("end"), "read", "n");
        insert(main, to("end"), "if", "n > 3");
        // The RIGHT link of the if is its then branch and LEFT its else branch, as the expected
        // pseudo-code shows.
        insert(main, a -> a.link == Arrow.LINK.RIGHT, "write", "n * 2");
        insert(main, a -> a.link == Arrow.LINK.LEFT, "write", "\"small\"");
        insert(main, to("end"), "define", "real wrong");
        // Undo removes the last insert, the declaration of wrong.
        click(editor.flowChartEditor, "btUndo");
        assertEquals(String.join("\n", "begin", "    define integer n", "    read n", "    if n > 3 then",
                "        write n * 2", "    else", "        write \"small\"", "    endif", "end", ""),
                main.getFluxogramGraph().getBegin().getPseudoCode());
        // the code beside the flowchart follows the undo
        assertFalse(onEdt(() -> ((javax.swing.text.JTextComponent) field(field(editor, "panelOfCode"), "txtCode"))
                .getText()).contains("wrong"));

        click(editor.flowChartEditor, "btSave");
        // The save writes to the folder path set when the editor was made.
        String file = editor.myProgram.getFileName();
        assertTrue(new File(file).isFile());
        // opened again through the console's menu
        answer(JFileChooser.class, c -> true, c -> {
            c.setSelectedFile(new File(file));
            c.approveSelection();
        });
        Program before = editor.myProgram;
        // Opening goes through the console's own button; a different Program object shows the file
        // was read again.
        click(field(editor, "consoleRun"), "btOpen");
        assertTrue(before != editor.myProgram);

        // Inputs 5 and 2 take both branches: 5 > 3 writes 10, and 2 writes small.
        for (String[] run : new String[][]{{"5", "10\n"}, {"2", "small\n"}}) {
            onEdt(() -> {
                editor.getConsole().setInput(run[0]);
                ((JButton) field(editor.flowChartEditor, "btRunFlux")).doClick();
                return null;
            });
            assertTrue(editor.getConsole().getOutputWithoutInput().startsWith(run[1]));
        }

        editor.getConsole().setInput("7");
        RunProgram debug = onEdt(() -> new RunProgram(editor, editor.myProgram, true));
        // After four steps a shape must be marked as current and the memory table must list more
        // than two rows.
        for (int i = 0; i < 4; i++) {
            click(debug, "btStep");
        }
        assertTrue(((Fshape) field(debug, "marked")).isSelected());
        // the name of the program, then the value read
        assertEquals("7", editor.getConsole().input.get(1).trim());
        assertTrue(((javax.swing.JTable) field(field(debug, "memoryTable"), "guiTable")).getRowCount() > 2);
    }

    @Test
    public void theEfficiencyAndOriginalityOfAnEvaluationAreShownInTheirBoxes() throws Exception {
        Editor editor = editor("shown.prog");
        Problem problem = editor.myProgram.myProblem;
        problem.setClassification(1);
        problem.evalValue.add(1.0);
        RunStatistics teacher = new RunStatistics();
        RunStatistics student = new RunStatistics();
        // The teacher's solution takes 53 instructions and operations against the student's 100,
        // so the efficiency is 53 / 100 = 0.53, whose colour the efficiency box must show.
        teacher.numberOfInstructions = teacher.numberOfOperations = 53;
        student.numberOfInstructions = student.numberOfOperations = 100;
        problem.addStatistics(teacher, student);
        // Originality 0.8 must be shown as 80%.
        problem.setOriginality(0.8);
        onEdt(() -> {
            editor.setUser(UserName.TEACHER);
            return null;
        });
        Object display = field(editor, "problemDisplay");
        assertEquals(ProblemInfo.classificationToColor(0.53), ((JComponent) field(display, "txtProblemEfficiency")).getBackground());
        assertEquals("80%", ((javax.swing.JLabel) field(display, "txtProblemOriginality")).getText());
    }

    @Test
    public void theCodeOffersTheVariablesOfItsCompilation() throws Exception {
        Editor editor = editor("typed.prog");
        PanelOfCode code = field(editor, "panelOfCode");
        javax.swing.text.JTextComponent text = field(code, "txtCode");
        click(code, "btEdit");
        onEdt(() -> {
            text.setText(TYPED);
            return null;
        });
        // The save button hands the typed text to compilation; compiled then waits for the program
        // to take it in.
        click(code, "btSaveNc");
        compiled(editor);
        // the variables for Ctrl+Space and the right-click menu, at the line of the read
        assertNotNull(onEdt(() -> {
            // With the caret on the read line, getMemoryLine gives the variables known there,
            // which must include n, declared the line before.
            text.setCaretPosition(text.getText().indexOf("read"));
            return code.getMemoryLine();
        }).get("n"));
    }

    /**
     * A minimal program with one variable and a read, which compiled looks for.
     */
    private static final String TYPED = String.join("\n", "begin", "    define integer n", "    read n", "end", "");

    /**
     * Waits until the program has the read of TYPED.
     */
    private static boolean compiled(Editor editor) throws Exception {
        // Polls every 100 ms, up to about 10 seconds, until the main graph's pseudo-code contains
        // the read; the return value tells whether it ever did.
        for (int i = 0; i < 100 && !editor.myProgram.getMain().getBegin().getPseudoCode().contains("read"); i++) {
            Thread.sleep(100);
        }
        return editor.myProgram.getMain().getBegin().getPseudoCode().contains("read");
    }

    @Test
    public void typingIsCompiledAfterTheCompileButton() throws Exception {
        Editor editor = editor("again.prog");
        PanelOfCode code = field(editor, "panelOfCode");
        click(code, "btEdit");
        // the stopped worker of the auto compilation leaves its wait after the restart
        synchronized ((Object) field(code, "start_autocompile")) {
            // The click and the wait for btSaveNc to be enabled again, polled for up to 3 seconds,
            // both happen while this thread holds the monitor of start_autocompile.
            click(code, "btSaveNc");
            for (int i = 0; i < 30 && !((JButton) field(code, "btSaveNc")).isEnabled(); i++) {
                Thread.sleep(100);
            }
        }
        // Text typed after the restart, with no further click, must still be compiled, which
        // compiled checks.
        onEdt(() -> {
            ((JTextComponent) field(code, "txtCode")).setText(TYPED);
            return null;
        });
        assertTrue(compiled(editor));
    }

    @Test
    public void aProgramThatCantBeShownLeavesTheOneShown() throws Exception {
        Editor editor = editor("shown.prog");
        // The program shown before the failing load must stay the editor's program.
        Program before = editor.myProgram;
        File broken = folder.newFile("broken.prog");
        // A file with only the PROGRAM header, which the editor is expected not to be able to
        // show.
        java.nio.file.Files.write(broken.toPath(), "PROGRAM\n".getBytes());
        onEdt(() -> {
            editor.showProgram(editor.flowChartEditor.loadProgramFile(broken.getPath()));
            return null;
        });
        assertTrue(before == editor.myProgram);
        // The failure is reported in the status label instead of replacing the program.
        assertTrue(((javax.swing.JLabel) field(editor.flowChartEditor, "lblStatus")).getText().contains("can't be shown"));
    }

    @Test
    public void onlyOneGlobalMemoryAndNoRunWithoutCompiling() throws Exception {
        Editor editor = editor("wrong.prog");
        // Two clicks must still leave a single global memory: the main tab plus one global memory
        // tab make two tabs.
        click(editor.flowChartEditor, "btGlobalMemory");
        click(editor.flowChartEditor, "btGlobalMemory");
        assertNotNull(editor.myProgram.getGlobalMem());
        assertEquals(2, ((JTabbedPane) field(editor.flowChartEditor, "tpFlowchart")).getTabCount());

        // A write is inserted in the global memory graph on tab 1; the save below answers its
        // dialog with OK, and the file it writes must contain no WRITE.
        insert(tab(editor, 1), to("end"), "write", "x");
        answer(JOptionPane.class, p -> true, p -> p.setValue(JOptionPane.OK_OPTION));
        click(editor.flowChartEditor, "btSave");
        assertFalse(new String(java.nio.file.Files.readAllBytes(new File(editor.myProgram.getFileName()).toPath()))
                .contains("WRITE"));
        onEdt(() -> {
            // Running with empty input must write nothing and flag an execution error.
            editor.execute("");
            return null;
        });
        assertEquals("", editor.getConsole().getOutputWithoutInput());
        assertTrue(editor.getConsole().executionError);
    }

    @Test
    public void doubleClickOnATemplateShowsItsOwnOutput() throws Exception {
        // The sample program writes "big 10" for input 5 and "small" for 2, as the checks below
        // expect.
        Editor editor = teacher("twice.prog");
        ProblemEditor problemEditor = field(editor, "problemEditor");
        for (String input : new String[]{"5", "2"}) {
            onEdt(() -> {
                ((JTextComponent) field(problemEditor, "txtTemplateInput")).setText(input);
                return null;
            });
            // Each click adds the typed input as a new template.
            click(problemEditor, "btAddInput");
        }
        JList<?> templates = field(problemEditor, "lstInputTemplate");
        onEdt(() -> {
            templates.setSelectedIndex(0);
            // A synthetic double click, click count 2, on the first template runs the program with
            // that input and shows the output in the console.
            templates.dispatchEvent(new MouseEvent(templates, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals("5", editor.getConsole().getInput());
        assertTrue(editor.getConsole().getOutputWithoutInput().startsWith("big 10"));
        // the first removed, the one left keeps its own example
        click(problemEditor, "btRemoveInput");
        onEdt(() -> {
            // With the first template removed, the double click now opens the one left, input 2.
            templates.dispatchEvent(new MouseEvent(templates, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals("2", editor.getConsole().getInput());
        assertTrue(editor.getConsole().getOutputWithoutInput().startsWith("small"));
        // a new solution gives the example its new output
        onEdt(() -> {
            // The program is replaced by one built from tokens that only writes "new".
            editor.myProgram.setProgramCode(ProgramFile.buildFromTokens(
                    "PROGRAM\t1\nGRAPH\tMAIN\nBEGIN\t\t\nWRITE\t\"new\"\t\nEND\t\t\n"));
            return null;
        });
        JLabel status = field(problemEditor, "lblStatus");
        // Sending the solver to the problem recomputes each template's output; the status label
        // shows Done when it has finished, polled for up to about 10 seconds.
        click(problemEditor, "btSolverToProblem");
        for (int wait = 0; wait < 100 && !onEdt(status::getText).contains("Done"); wait++) {
            Thread.sleep(100);
        }
        // The one remaining template must now hold the new output.
        assertEquals("[new\n]", editor.myProgram.myProblem.outputTeacher.toString());
    }

    @Test
    public void theUserConfirmingThePropertiesShowsTheEditorAgain() throws Exception {
        Editor editor = teacher("owner.prog");
        JComponent user = field(field(editor, "problemDisplay"), "lblUser");
        onEdt(() -> {
            // The title is cleared so the check below can only pass if it is set again.
            editor.setTitle("");
            return null;
        });
        // The helper answers the properties dialog by clicking its OK button.
        answer(JButton.class, b -> b.getText().equals("OK"), JButton::doClick);
        onEdt(() -> {
            // A single click on the user label opens the properties dialog.
            user.dispatchEvent(new MouseEvent(user, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        // After OK the editor title must again end with the program's file name.
        assertTrue(editor.getTitle().endsWith("owner.prog"));
    }

    @Test
    public void updateAllTwiceKeepsEveryProgramOfTheSheet() throws Exception {
        Editor editor = teacher("a.prog", "b.prog", "c.prog");
        ProblemEditor problemEditor = field(editor, "problemEditor");
        JTextComponent info = field(problemEditor, "txtHomeworkInfo");
        // a program without a problem in the folder is kept as it is
        ProgramTestData.program().saveInFile(new File(folder.getRoot(), "notes.prog").getPath());
        onEdt(() -> {
            // The file list is read from the test folder, and T9 is set as the problem ID used by
            // the update.
            editor.updateFileList(folder.getRoot().getPath());
            ((JTextComponent) field(problemEditor, "txtProblemID")).setText("T9");
            return null;
        });
        for (int i = 0; i < 2; i++) {
            onEdt(() -> {
                // The info box is emptied before each update, so "Total Points" appearing marks
                // that this run has finished.
                info.setText("");
                return null;
            });
            click(problemEditor, "btUpdateAll");
            // Polls every 100 ms, up to about 10 seconds.
            for (int wait = 0; wait < 100 && !onEdt(info::getText).contains("Total Points"); wait++) {
                Thread.sleep(100);
            }
        }
        String[] programs = folder.getRoot().list((dir, name) -> name.endsWith(".prog"));
        Arrays.sort(programs);
        // The three solved programs become T9_001 to T9_003 and keep those names through the
        // second update, while notes.prog is left as it was.
        assertEquals("[T9_001.prog, T9_002.prog, T9_003.prog, notes.prog]", Arrays.toString(programs));
    }
}
