package ui.editor;

import core.data.exception.FlowchartCompileException;
import core.data.exception.FlowchartException;

import flowchart.algorithm.Program;
import flowchart.algorithm.run.GraphExecutorDebug;
import flowchart.utils.Exceptions.NoAuthenticatedUserExeption;
import flowchart.utils.FileUtils;
import flowchart.utils.UserName;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import norreno.NorrenoTranslator;

import ui.FProperties;
import ui.NorrenoLogger;
import ui.SystemLoaderTrigger;
import ui.dialogs.FMessages;
import ui.editor.left.ProblemDisplayInformation;
import ui.editor.problemEditor.ProblemEditor;
import ui.flowchart.console.Console;

/**
 * The main window of the editor: on the left the problem, the problem editor
 * of the teacher and the programs of the folder; on the right the flowcharts
 * and the code of the program, and the console below.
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
    private final PanelOfCode panelOfCode;
    private final ProblemDisplayInformation problemDisplay;
    private final ProblemEditor problemEditor;
    private final ConsoleRun consoleRun;
    private final JTabbedPane leftTabs = new JTabbedPane();
    private final DefaultListModel<String> files = new DefaultListModel<>();
    private final JSplitPane consoleSplit;
    private final JMenu userMenu = new JMenu();
    private final JMenuItem login = new JMenuItem();
    private final JMenuItem properties = new JMenuItem();
    private final JMenu toolsMenu = new JMenu();
    private final JMenuItem translator = new JMenuItem();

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
        panelOfCode = new PanelOfCode();
        problemDisplay = new ProblemDisplayInformation();
        problemEditor = new ProblemEditor();
        consoleRun = new ConsoleRun(this);
        // ConsoleRun gets this editor before the panels are wired. Its buttons reach
        // flowChartEditor only when clicked, and by then it is set.
        flowChartEditor.setEditor(this);
        flowChartEditor.I18N();
        panelOfCode.setEditor(this);
        problemEditor.setEditor(this);
        problemEditor.I18N();

        JList<String> fileList = new JList<>(files);
        fileList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The selected name is resolved against the folder of the program shown.
                // showProgram filled the list from that same folder.
                if (e.getClickCount() == 2 && fileList.getSelectedValue() != null) {
                    showProgram(flowChartEditor.loadProgramFile(
                            FileUtils.getFullPath(myProgram.getFileName()) + fileList.getSelectedValue()));
                }
            }
        });
        // Both tabs start with empty titles, and I18N sets them by index 0 and 1. These two must
        // stay first, and the problem editor tab is appended after them.
        leftTabs.addTab("", problemDisplay);
        leftTabs.addTab("", new JScrollPane(fileList));
        JSplitPane views = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, flowChartEditor, panelOfCode);
        views.setResizeWeight(0.5);
        consoleSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, views, consoleRun);
        // The flowcharts and the code get three quarters of any extra height, and the console gets
        // the rest.
        consoleSplit.setResizeWeight(0.75);
        JSplitPane all = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, consoleSplit);
        getContentPane().add(all, BorderLayout.CENTER);

        login.addActionListener(e -> new Login().showDialog(this));
        properties.addActionListener(e -> {
            try {
                FlowChartProperties dialog = new FlowChartProperties(this);
                dialog.setVisible(true);
            } catch (NoAuthenticatedUserExeption ex) {
                FMessages.showWarningKeyEditor("PROPERTIES.loginNeeded", new String[]{});
            }
        });
        translator.addActionListener(e -> {
            NorrenoTranslator window = new NorrenoTranslator();
            window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            window.setVisible(true);
        });
        userMenu.add(login);
        userMenu.add(properties);
        toolsMenu.add(translator);
        JMenuBar menu = new JMenuBar();
        menu.add(userMenu);
        menu.add(toolsMenu);
        setJMenuBar(menu);
        I18N();

        setIconImage(EditorI18N.loadIcon("APPLICATION.icon", 24).getImage());
        setPreferredSize(new Dimension(1400, 900));
        // Closing the window goes only through close(), which saves the program and the settings
        // before exiting.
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
        // A file that fails to load is only logged. The check below then opens a new program.
        if (FileUtils.fileExists(last)) {
            try {
                showProgram(Program.loadProgram(last));
            } catch (Exception ex) {
                NorrenoLogger.logException(last, ex);
            }
        }
        // If the program shown has no main, a new program replaces it. This covers both cases: no
        // file was loaded, or the loaded file has no main.
        if (myProgram.getMain() == null) {
            showProgram(flowChartEditor.newProgram(false));
        }
        // This comes after the program is shown. For a teacher it adds the problem editor tab
        // showing this program's problem, and it sets the title.
        setUser(user);
        pack();
        setLocationRelativeTo(null);
        trigger.triggerUpdate("\nEditor ready ", true);
    }

    /**
     * Loads the texts of the window in the current language.
     */
    public final void I18N() {
        leftTabs.setTitleAt(0, EditorI18N.get("EDITOR.tab.problem"));
        leftTabs.setTitleAt(1, EditorI18N.get("EDITOR.tab.files"));
        userMenu.setText(EditorI18N.get("EDITOR.menu.user"));
        login.setText(EditorI18N.get("LOGIN.window.title"));
        properties.setText(EditorI18N.get("EDITOR.menu.properties"));
        toolsMenu.setText(EditorI18N.get("EDITOR.menu.tools"));
        translator.setText(EditorI18N.get("TRANSLATE.title"));
    }

    public UserName getUser() {
        return user;
    }

    /**
     * Changes the user; the teacher also gets the problem editor.
     *
     * @param user <code>UserName</code> : the user.
     */
    public void setUser(UserName user) {
        this.user = user;
        FProperties.setUser(user);
        // indexOfComponent returns -1 when the tab is absent. The tab is added or removed only
        // when the role changes, so repeated calls never duplicate it.
        int teacherTab = leftTabs.indexOfComponent(problemEditor);
        if (user.isTeacher() && teacherTab < 0) {
            leftTabs.addTab(EditorI18N.get("EDITOR.tab.problemEditor"), problemEditor);
            problemEditor.displayProblem(myProgram);
        } else if (!user.isTeacher() && teacherTab >= 0) {
            leftTabs.remove(teacherTab);
        }
        problemDisplay.showProgram(this);
        updateTitle();
    }

    private void updateTitle() {
        setTitle(EditorI18N.get("APPLICATION.title") + " - " + user.getName() + " - " + myProgram.getFileName());
    }

    public Console getConsole() {
        return consoleRun.getConsole();
    }

    /**
     * Brings the console up when it is folded away.
     */
    public void displayConsole() {
        // A console under 50 pixels high counts as folded. At 0.6 it gets the lower 40% of the
        // split.
        if (consoleRun.getHeight() < 50) {
            consoleSplit.setDividerLocation(0.6);
        }
    }

    /**
     * Shows a program in the editor.
     *
     * @param program <code>Program</code> : the program.
     */
    public void showProgram(Program program) {
        // The previous program is saved only when a different one replaces it; showing the same
        // program again does not save it.
        if (myProgram != program) {
            myProgram.tryToSave();
        }
        // The flowcharts are rebuilt only for a program the flowchart editor does not hold.
        // showDisplayProgram forces the rebuild.
        if (flowChartEditor.myProgram != program) {
            flowChartEditor.createDisplayToProgram(program);
        }
        myProgram = program;
        panelOfCode.updtProg();
        problemDisplay.showProgram(this);
        if (user.isTeacher()) {
            problemEditor.displayProblem(program);
        }
        updateFileList(program.getFileName());
        updateTitle();
    }

    /**
     * Shows a program whose code changed, drawing its flowcharts again even
     * when it is the program shown.
     *
     * @param program <code>Program</code> : the program.
     */
    public void showDisplayProgram(Program program) {
        // This rebuilds the flowcharts unconditionally, because showProgram skips the rebuild when
        // the program is already held.
        flowChartEditor.createDisplayToProgram(program);
        showProgram(program);
    }

    /**
     * Draws the flowcharts of the program again, after its code changed.
     */
    public void updateFlowchartActualProgram() {
        // The rebuild is deferred to the event thread and runs after the current event has
        // finished.
        SwingUtilities.invokeLater(() -> flowChartEditor.createDisplayToProgram(myProgram));
    }

    /**
     * The flowchart was edited: the code is written again.
     */
    public void programChanged() {
        panelOfCode.fluxChangeUpdate();
    }

    /**
     * @param enabled <code>boolean</code> : false while the code is edited.
     */
    public void setFlowChartEnabled(boolean enabled) {
        setEnabled(flowChartEditor, enabled);
    }

    /**
     * Disabling a container does not disable its children, so the whole tree is walked.
     */
    private static void setEnabled(java.awt.Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) component).getComponents()) {
                setEnabled(child, enabled);
            }
        }
    }

    /**
     * Lists the programs of a folder.
     *
     * @param path <code>String</code> : the folder, or a file of it.
     */
    public void updateFileList(String path) {
        files.clear();
        // A file path is reduced to its folder. listFiles returns null for a missing or unreadable
        // folder, and the list then stays empty.
        File[] programs = new File(new File(path).isDirectory() ? path : FileUtils.getFullPath(path)).listFiles((dir, name) -> name.endsWith("." + Program.EXTENSION));
        if (programs != null) {
            // Files sort by path, so the names in one folder appear in name order.
            java.util.Arrays.sort(programs);
            for (File file : programs) {
                files.addElement(file.getName());
            }
        }
    }

    /**
     * @return <code>Program[]</code> : the programs of the folder of the
     * program, the program itself among them.
     */
    public Program[] getAllOpenPrograms() {
        List<Program> programs = new ArrayList<>();
        String folder = FileUtils.getFullPath(myProgram.getFileName());
        for (int i = 0; i < files.size(); i++) {
            String file = folder + files.get(i);
            try {
                // The file of the program shown is not reloaded; its object is used, so unsaved
                // changes count. Files that fail to load are logged and skipped.
                programs.add(new File(file).equals(new File(myProgram.getFileName())) ? myProgram : Program.loadProgram(file));
            } catch (Exception ex) {
                NorrenoLogger.logException(file, ex);
            }
        }
        // If the program shown is not among the files, for example because its file does not exist
        // yet, it is put first.
        if (!programs.contains(myProgram)) {
            programs.add(0, myProgram);
        }
        return programs.toArray(new Program[0]);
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
            // A compile error prints no abort message, because the program never started.
            console.executionError = true;
            console.writeException(EditorI18N.get("CONSOLE.compile.error") + "\n" + ex.getErrorTxtMessage() + "\n");
        } catch (FlowchartException ex) {
            console.executionError = true;
            console.writeException(ex.getTxtMessage() + "\n");
            console.printAbort(myProgram);
        }
        // This runs after a successful run and after either caught error.
        console.end();
    }

    /**
     * Saves the program and the settings, and ends the editor.
     */
    private void close() {
        // The program is saved before its name is recorded as the last opened file and the
        // settings are saved. System.exit then ends every window, the translator included.
        myProgram.tryToSave();
        FProperties.setLastOpenedFile(myProgram.getFileName());
        FProperties.setUser(user);
        FProperties.save();
        dispose();
        System.exit(0);
    }
}
