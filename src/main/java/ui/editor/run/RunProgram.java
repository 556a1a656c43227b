/*
 * Steps a compiled program through a GraphExecutorDebug that writes to the editor's console,
 * refreshes a MemoryTable after each step and, when asked, selects the shape just executed in the
 * flowchart. All handlers work on the shared run field: start builds a new executor, step advances
 * it, and restart also hands the new executor to the memory table. When the run ends, normally or
 * by a FlowchartException, the step and run buttons stay disabled until a restart.
 */
package ui.editor.run;

import core.data.exception.FlowchartException;

import flowchart.algorithm.Program;
import flowchart.algorithm.run.GraphExecutorDebug;
import flowchart.shape.Fshape;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JToolBar;

import ui.editor.Editor;
import ui.flowchart.console.Console;

/**
 * The debug window: it runs the program an instruction at a time in the
 * console of the editor, shows the memory after each step, and marks in the
 * flowchart the instruction executed.
 */
public class RunProgram extends JDialog {

    private static final long serialVersionUID = 201901010069L;

    private final Editor editor;
    private final Program program;
    private final boolean markShapes;
    private final MemoryTable memoryTable;
    private final JButton btStep = new JButton();
    private final JButton btRun = new JButton();
    private final JButton btRestart = new JButton();
    private final JLabel lblNext = new JLabel(" ");
    private GraphExecutorDebug run;
    private Fshape marked;

    /**
     * @param editor <code>Editor</code> : the editor, with its console.
     * @param program <code>Program</code> : the program, compiled.
     * @param markShapes <code>boolean</code> : mark the instruction executed
     * in the flowchart.
     * @throws FlowchartException if the program can't start.
     */
    public RunProgram(Editor editor, Program program, boolean markShapes) throws FlowchartException {
        super(editor, EditorI18N.get("RUN.title") + " - " + program.getFileName(), false);
        this.editor = editor;
        this.program = program;
        this.markShapes = markShapes;
        // The executor must exist before the memory table, which is built from it; a
        // FlowchartException here leaves the constructor, so no dialog is made.
        run = start();
        memoryTable = new MemoryTable(run);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(btStep);
        toolBar.add(btRun);
        toolBar.add(btRestart);
        toolBar.addSeparator();
        toolBar.add(lblNext);
        EditorI18N.loadButton(btStep, "RUN.step");
        EditorI18N.loadButton(btRun, "RUN.run");
        EditorI18N.loadButton(btRestart, "RUN.restart");
        btStep.addActionListener(e -> step());
        btRun.addActionListener(e -> {
            // The loop stops only when step returns false, which happens both at the normal end
            // and after a failure.
            while (step()) {
                // to the end
            }
        });
        btRestart.addActionListener(e -> restart());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(memoryTable, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setPreferredSize(new Dimension(800, 400));
        pack();
        setLocationRelativeTo(editor);
        // Shows the first instruction before any step has run.
        showNext();
    }

    /**
     * A new run, from the start, in the console.
     */
    private GraphExecutorDebug start() throws FlowchartException {
        Console console = editor.getConsole();
        // Clearing first makes each run, including a restart, begin on an empty console.
        console.clear();
        console.printBegin(program);
        return new GraphExecutorDebug(program, console);
    }

    private void restart() {
        try {
            run = start();
            // The memory table holds its own reference to the executor; without this it would keep
            // reading the old run.
            memoryTable.program = run;
            memoryTable.reset();
            // Undoes the disabling done by end, so a finished or failed run can be stepped again.
            btStep.setEnabled(true);
            btRun.setEnabled(true);
            showNext();
        } catch (FlowchartException ex) {
            fail(ex);
        }
    }

    /**
     * Runs an instruction.
     *
     * @return <code>boolean</code> : true while the program runs.
     */
    private boolean step() {
        try {
            boolean running = run.step();
            memoryTable.updateMemory();
            mark(run.getNodeExecuted());
            // False from run.step means the program finished without an exception, so success is
            // printed once and the buttons are disabled.
            if (!running) {
                editor.getConsole().printSuccess(run);
                end();
            }
            showNext();
            return running;
        } catch (FlowchartException ex) {
            // Returning false also stops the loop of the run button.
            fail(ex);
            return false;
        }
    }

    private void fail(FlowchartException ex) {
        editor.getConsole().writeException(ex.getTxtMessage() + "\n");
        editor.getConsole().printAbort(program);
        end();
    }

    private void end() {
        btStep.setEnabled(false);
        btRun.setEnabled(false);
        editor.getConsole().end();
    }

    private void showNext() {
        Fshape next = run.getNextNode();
        // When there is no next node, a single space is shown.
        lblNext.setText(next == null ? " " : next.getInstruction());
    }

    private void mark(Fshape shape) {
        if (!markShapes) {
            return;
        }
        // Only one shape is marked at a time: the previous mark is cleared before the new one is
        // set.
        if (marked != null) {
            marked.setSelected(false);
        }
        marked = shape;
        if (marked != null) {
            marked.setSelected(true);
        }
        editor.repaint();
    }

    @Override
    public void dispose() {
        // Clears the mark left in the flowchart when the dialog closes; it does nothing if shapes
        // are not marked.
        mark(null);
        super.dispose();
    }
}
