package ui.editor;

import core.data.exception.FlowchartCompileException;
import core.data.exception.FlowchartException;

import flowchart.algorithm.Program;
import flowchart.algorithm.run.GraphExecutorDebug;
import flowchart.utils.FileUtils;
import flowchart.utils.UserName;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import ui.FProperties;
import ui.NorrenoLogger;
import ui.SystemLoaderTrigger;
import ui.flowchart.console.Console;

/**
 * The main window of the editor: the flowcharts of the program above, the
 * console below.
 */
public class Editor extends JFrame {

    private static final long serialVersionUID = 201901010068L;

    /**
     * The program shown.
     */
    public Program myProgram;
    /**
     * The user working.
     */
    public UserName user;

    final FlowChartEditor flowChartEditor;
    private final ConsoleRun consoleRun;

    /**
     * Builds the window and opens the last program, or a new one.
     *
     * @param user <code>UserName</code> : the user.
     * @param trigger <code>SystemLoaderTrigger</code> : told of the steps of
     * the loading.
     */
    public Editor(UserName user, SystemLoaderTrigger trigger) {
        this.user = user;
        trigger.addToMaxStep(3);
        trigger.triggerUpdate("\nBuilding the editor ", true);
        // The panels take the program from the editor, so there is one before the first is open;
        // its file places a new program in the folder of the programs.
        myProgram = new Program(user);
        myProgram.setFileName(FileUtils.PROGRAMS_PATH + Program.defaultFileName);
        flowChartEditor = new FlowChartEditor();
        consoleRun = new ConsoleRun(this);
        flowChartEditor.setEditor(this);
        flowChartEditor.I18N();

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, flowChartEditor, consoleRun);
        split.setResizeWeight(0.75);
        getContentPane().add(split, BorderLayout.CENTER);
        setIconImage(EditorI18N.loadIcon("APPLICATION.icon", 24).getImage());
        setPreferredSize(new Dimension(1100, 800));
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        trigger.triggerUpdate("\nOpening the program ", true);
        // Without a last program, the program of the default file is opened when there is one.
        String last = FProperties.getLastOpenedFile();
        if (last.isEmpty()) {
            last = myProgram.getFileName();
        }
        if (FileUtils.fileExists(last)) {
            try {
                showProgram(Program.loadProgram(last));
            } catch (Exception ex) {
                NorrenoLogger.logException(last, ex);
            }
        }
        if (myProgram.getMain() == null) {
            showProgram(flowChartEditor.newProgram(false));
        }
        pack();
        setLocationRelativeTo(null);
        trigger.triggerUpdate("\nEditor ready ", true);
    }

    public UserName getUser() {
        return user;
    }

    public Console getConsole() {
        return consoleRun.getConsole();
    }

    /**
     * Shows a program in the editor.
     *
     * @param program <code>Program</code> : the program.
     */
    public void showProgram(Program program) {
        if (flowChartEditor.myProgram != program) {
            flowChartEditor.createDisplayToProgram(program);
        }
        myProgram = program;
        setTitle(EditorI18N.get("APPLICATION.title") + " - " + program.getFileName());
    }

    /**
     * Runs the program on an input, writing in the console; a program that
     * does not compile does not run, and its error is written.
     *
     * @param input <code>String</code> : the input, a value a line.
     */
    public void execute(String input) {
        Console console = getConsole();
        console.clear();
        console.setInput(input);
        console.printBegin(myProgram);
        try {
            myProgram.compile(true);
            GraphExecutorDebug run = new GraphExecutorDebug(myProgram, console);
            run.run();
            console.printSuccess(run);
        } catch (FlowchartCompileException ex) {
            console.executionError = true;
            console.writeException(EditorI18N.get("CONSOLE.compile.error") + "\n" + ex.getErrorTxtMessage() + "\n");
        } catch (FlowchartException ex) {
            console.executionError = true;
            console.writeException(ex.getTxtMessage() + "\n");
            console.printAbort(myProgram);
        }
        console.end();
    }

    /**
     * Saves the program and the settings, and ends the editor.
     */
    private void close() {
        myProgram.tryToSave();
        FProperties.setLastOpenedFile(myProgram.getFileName());
        FProperties.setUser(user);
        FProperties.save();
        dispose();
        System.exit(0);
    }
}
