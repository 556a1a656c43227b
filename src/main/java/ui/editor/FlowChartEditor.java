/*
 * Hosts the editing surface for one program: a scrollable toolbar strip on top, a tabbed pane with
 * one flowchart canvas per graph of the program, and a status label below. createDisplayToProgram
 * rebuilds every tab from a Program and carries the clipboard over from the previous one.
 * loadProgramFile, selectProgramFromFile and newProgram all go through it, and if the rebuild
 * fails the previous program is rebuilt. Toolbar handlers act on the current myProgram, most of
 * them asking it to save pending edits first, and report through the status label. That label
 * either hides itself three seconds later or stays up until the next program is shown. setEditor
 * or a load must set editor and myProgram before any toolbar button or zoom key is used, because
 * the handlers dereference both without checks.
 */
package ui.editor;

import core.data.exception.FlowchartException;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.FunctionGraph;
import flowchart.algorithm.GlobalMemoryGraph;
import flowchart.algorithm.Program;
import flowchart.algorithm.clipBoard.FclipBoard;
import flowchart.function.Function;
import flowchart.function.MenuFunction;
import flowchart.utils.FileUtils;

import i18n.utils.EditorI18N;
import i18n.utils.Fi18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import ui.NorrenoLogger;
import ui.FProperties;
import ui.FloatingBarWithScroller;
import ui.dialogs.FMessages;
import ui.editor.run.RunProgram;
import ui.flowchart.FeditorScrool;
import ui.flowchart.dialogs.NewProgramDialog;
import ui.utils.TitleFlowchartTabWithButtons;

/**
 * Tabulated panel to display loaded programs.
 */
public class FlowChartEditor extends javax.swing.JPanel {

    /**
     * Program whose graphs fill the tabs. It is replaced only by createDisplayToProgram and
     * setEditor, and every toolbar handler reads it without a null check.
     */
    public Program myProgram;
    /**
     * Owner that builds the canvases, is told of changes, runs the program and supplies the user.
     * setEditor also adopts its program.
     */
    public Editor editor;

    /**
     * Wraps jToolBar1 and jScrollPane1 so the bar can float. It is final and built in the
     * constructor, after initComponents has created both components.
     */
    private final FloatingBarWithScroller scrollToolBar;

    /**
     * Creates new form FlowChartEditor
     */
    public FlowChartEditor() {
        // Must come first: the floating bar, the key bindings and every other member rely on the
        // components this creates.
        initComponents();
        // Setup the float bar for  Toolbar
        scrollToolBar = new FloatingBarWithScroller(jToolBar1, jScrollPane1, this, this,
                new Dimension(500, 48), new Dimension(48, 450),
                FProperties.getFloatingBarPosition("keyFloatingBarFlux"));
        // Each orientation change stores the bar's position under the same key its starting
        // position was read from, so the next start restores it.
        scrollToolBar.addOrientationChangeEventListener(orientation -> {
            FProperties.setFloatingBarPositionAndSave("keyFloatingBarFlux", scrollToolBar.getPosition());
        });
        // Register the toolbar for position changes
        FProperties.putToolbarPositionListener("keyFloatingBarFlux", scrollToolBar);

        // Setup inputs and maps for Zooming
        InputMap im = tpFlowchart.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW makes the zoom keys work whenever the window has focus, not only
        // when the tab pane itself does.
        ActionMap am = tpFlowchart.getActionMap();

        // The main-keyboard plus and minus and the keypad add and subtract map to the same two
        // action names, each with the platform menu modifier (Ctrl, or Command on macOS).
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoomIn");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoomOut");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoomIn");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoomOut");

        // These actions call the public zoom methods, which save, zoom and show the new level. The
        // toolbar zoom buttons only zoom.
        am.put("zoomIn", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                zoomIn();
            }
        });
        am.put("zoomOut", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                zoomOut();
            }
        });
    }

    public void closeFloatBar() {
        scrollToolBar.closeFloatBar();
    }

    /**
     * Passes the visibility flag straight to the floating bar wrapper.
     */
    public void showFloatBar(boolean v) {
        scrollToolBar.showFloatBar(v);
    }

    /**
     * Load internationalization to all buttons
     */
    public void I18N() {
        // Each button is paired with its key under FLOWCHART.toolbar. btAddFunction takes the
        // newFunction key and btOpenFunction the addFunction key.
        EditorI18N.loadButton(this.btZoomOut, "FLOWCHART.toolbar.zoom_out");
        EditorI18N.loadButton(this.btZoomIn, "FLOWCHART.toolbar.zoom_in");
        EditorI18N.loadButton(this.btUndo, "FLOWCHART.toolbar.undo");
        EditorI18N.loadButton(this.btRedo, "FLOWCHART.toolbar.redo");
        EditorI18N.loadButton(this.btDebugFlux, "FLOWCHART.toolbar.debug");
        EditorI18N.loadButton(this.btRunFlux, "FLOWCHART.toolbar.run");
        EditorI18N.loadButton(this.btSave, "FLOWCHART.toolbar.save");
        EditorI18N.loadButton(this.btAddFunction, "FLOWCHART.toolbar.newFunction");
        EditorI18N.loadButton(this.btOpenFunction, "FLOWCHART.toolbar.addFunction");
        EditorI18N.loadButton(this.btGlobalMemory, "FLOWCHART.toolbar.globalMemory");
    }

    /**
     * Only stores the references and does not build any tab. A later createDisplayToProgram with
     * this same program keeps the selected tab.
     */
    public void setEditor(Editor editor) {
        this.editor = editor;
        myProgram = editor.myProgram;
    }

    public void tryToSave() {
        myProgram.tryToSave();
    }

    /**
     * Clear All Tabs of FlowChart and Create a New Tab to Program
     *
     * @param newProg
     */
    public void createDisplayToProgram(Program newProg) {
        // Hiding the pane stops it from repainting as each tab is inserted. The finally block
        // shows it again on every path, including the early return.
        tpFlowchart.setVisible(false);   // do not play refresh graph
        // The selected index is kept only when the very same program object is shown again. For
        // example, with tab 2 selected and the tabs rebuilt, tab 2 is reselected, while a
        // different program always opens on its main tab.
        int p = -1;
        if (myProgram != null && myProgram == newProg) {
            p = tpFlowchart.getSelectedIndex();
        }
        // Kept for rollback if building the new program's tabs throws.
        Program oldProg = myProgram;
        // Also clears a pinned message, so an error from a previous attempt disappears once a
        // program is shown.
        hideStatus();
        try {
            // The clipboard moves to the new program so copied blocks survive a switch. With no
            // previous program, the new one gets null.
            FclipBoard clipboard = myProgram != null ? myProgram.clipboard : null;
            myProgram = newProg;
            myProgram.clipboard = clipboard;

            // Order matters: createMainEditor clears every tab and puts main at 0, memory is then
            // inserted at 0 ahead of it, and functions are appended. The tabs read memory, main,
            // then the functions in getFunctions order.
            createMainEditor(myProgram.getMain());
            if (myProgram.getGlobalMem() != null) {
                createMemoryEditor(myProgram.getGlobalMem());
            }

            for (FunctionGraph func : myProgram.getFunctions()) {
                createFunctionEditor(func);
            }

            // The old index is checked against the new tab count, since the rebuilt program may
            // have fewer tabs.
            if (p > -1 && p < tpFlowchart.getTabCount()) {
                tpFlowchart.setSelectedIndex(p);
            } else {
                // Finds main's tab by graph identity, because main sits at 1 when a memory tab
                // exists and at 0 otherwise.
                this.selectTab(myProgram.getMain());
            }
        } catch (Exception ex) {
            // The program shown before stays current and is shown again, before the message,
            // since showing a program hides the status.
            if (oldProg != null && oldProg != newProg) {
                // Rebuilds the old program's tabs. If that rebuild also throws, the nested call
                // sees oldProg equal to newProg and stops, so the recursion goes at most one level
                // deep.
                myProgram = oldProg;
                createDisplayToProgram(oldProg);
            }
            // Names the file that failed and pins the message, since the rebuild above has just
            // hidden the status.
            FMessages.status(lblStatus, "error", "PROGRAM.message.error", newProg.fileName);
            showStatusUntilHide();
            return;
        } finally {
            tpFlowchart.setVisible(true); // enable to refresh graph
        }
    }

    /**
     * True while a message is pinned. showStatusTemporary then shows its message but starts no
     * hide timer.
     */
    protected boolean showingUntilHide = false;

    /**
     * Interrupts any pending timer so it cannot hide the pinned message three seconds later.
     */
    protected void showStatusUntilHide() {
        showingUntilHide = true;
        lblStatus.setVisible(true);
        if (waitingHide != null) {
            waitingHide.interrupt();
        }
        waitingHide = null;
    }

    /**
     * The only place a pin is released. createDisplayToProgram calls it before each rebuild.
     */
    protected void hideStatus() {
        showingUntilHide = false;
        lblStatus.setVisible(false);
    }

    /**
     * The single pending hide timer. A newer temporary message interrupts it and replaces it.
     */
    Thread waitingHide = null;

    /**
     * Each temporary message gets a full three seconds. For example, messages at 0 s and 2 s hide
     * together at 5 s, because the first timer is interrupted before it fires.
     */
    protected void showStatusTemporary() {

        lblStatus.setVisible(true);
        if (showingUntilHide) {
            return;
        }
        if (waitingHide != null) {
            waitingHide.interrupt();    // open a new then cancel the older
        }
        // The wait runs on its own thread so the event thread is not blocked. Hiding goes back
        // through invokeLater because Swing components belong to the event dispatch thread.
        waitingHide = new Thread(() -> {
            try {
                Thread.sleep(3000);
                SwingUtilities.invokeLater(() -> {
                    lblStatus.setVisible(false);
                });
                // Not when interrupted: the field then holds the newer timer.
                waitingHide = null;
            } catch (InterruptedException ex) {
            }
        });
        // Interrupting this thread during its sleep ends it through the empty catch, so the label
        // is left visible for the newer timer to hide.
        waitingHide.start();
    }

    /**
     * Load a program from file
     *
     * @param fileName
     * @return
     */
    public Program loadProgramFile(String fileName) {

        // Stays null if loading throws, in which case the catch reports the error and keeps the
        // current program.
        Program newProg = null;
        try {
            if (myProgram == null) {
                newProg = Program.loadProgram(fileName);
            } else if (myProgram.fileName.equalsIgnoreCase(fileName)) {
                return myProgram;
            } else {
                newProg = Program.loadProgram(fileName);
            }

            // Failures to display are handled inside this call rather than thrown, so success is
            // checked afterwards by identity.
            createDisplayToProgram(newProg);
            // A program that could not be shown was reported there, and the previous one is back.
            if (myProgram != newProg) {
                // Skips the "opened" message, which would otherwise replace the pinned error shown
                // for the failed program.
                return myProgram;
            }

        } catch (Exception ex) {
            // Reached when loadProgram throws. The current program and its tabs are left as they
            // were.
            FMessages.status(lblStatus, "error", "PROGRAM.newProgram.notOpened", fileName);
            this.showStatusTemporary();
            return myProgram;
        }
        FMessages.status(lblStatus, "ok", "PROGRAM.newProgram.opened", fileName);
        this.showStatusTemporary();
        return myProgram;
    }

    /**
     * Load program from console menu
     *
     * @param console
     * @return
     */
    public Program selectProgramFromFile(ConsoleRun console) {
        // Uses the current file name as the chooser's starting point, so a program must already be
        // shown.
        Program prog = FileUtils.chooseProgramFromFile(this, myProgram.getFileName());
        if (prog != null) {
            createDisplayToProgram(prog);
        } else {
            // A null result, whether from cancelling or from a failed read, is reported as not
            // opened with an empty file name.
            FMessages.status(lblStatus, "error", "PROGRAM.newProgram.notOpened", "");
            this.showStatusTemporary();
        }
        // This is the chosen program only if displaying it succeeded. Otherwise it is the program
        // restored by the rollback.
        return myProgram;
    }

    /**
     * *
     * Create main flowchart editor passing AlgorithmGraph
     *
     * @param alg This is a AlgorithmGraph main
     */
    private void createMainEditor(AlgorithmGraph alg) {
        // Clears every tab of the previous program. This is why createDisplayToProgram must build
        // main before memory and functions.
        tpFlowchart.removeAll();
        FeditorScrool mainProg = new FeditorScrool(alg, editor);

        String title = EditorI18N.get("APPLICATION.tabedPane.main.title");
        String toolTip = EditorI18N.get("APPLICATION.tabedPane.main.help");
        ImageIcon icon = EditorI18N.loadIcon("APPLICATION.tabedPane.main.icon", 16);

        tpFlowchart.insertTab(title, icon, mainProg, toolTip, 0);
        // Later inserts and the final selection in createDisplayToProgram override this selection.
        tpFlowchart.setSelectedComponent(mainProg);
    }

    /**
     * *
     * Create memory Tab passing GlobalMemoryGraph and opening an flowchart
     * editor.
     *
     * @param mem
     */
    private void createMemoryEditor(GlobalMemoryGraph mem) {
        FeditorScrool memory = new FeditorScrool(mem, editor);
        String title = EditorI18N.get("APPLICATION.tabedPane.memory.title");
        String toolTip = EditorI18N.get("APPLICATION.tabedPane.memory.help");
        ImageIcon icon = EditorI18N.loadIcon("APPLICATION.tabedPane.memory.icon", 16);
        // Inserting at 0 shifts main to index 1. Only the memory and function tabs get the title
        // component with buttons; main keeps a plain title.
        tpFlowchart.insertTab(title, icon, memory, toolTip, 0);
        tpFlowchart.setTabComponentAt(0, new TitleFlowchartTabWithButtons(tpFlowchart, myProgram));
        tpFlowchart.setSelectedIndex(0);
    }

    /**
     * *
     * Create a new tab for Function parameter. Function name is defined by
     * Function element.
     *
     * @param func FunctionGraph
     */
    private void createFunctionEditor(FunctionGraph func) {
        FeditorScrool function = new FeditorScrool(func, editor);
        // The begin node of a function graph is cast to Function. Its name becomes the tab title
        // and its comments the tooltip, and the main tab's icon is reused.
        Function defFunc = (Function) func.getBegin();
        String title = defFunc.getFunctionName();
        String toolTip = defFunc.comments;
        ImageIcon icon = EditorI18N.loadIcon("APPLICATION.tabedPane.main.icon", 16);
        // The count before insertion is the index of the new last tab. For example, memory, main
        // and one function give 3, so the new tab lands at 3.
        int numTabs =  tpFlowchart.getTabCount();
        tpFlowchart.insertTab(title, icon, function, toolTip, numTabs);
        tpFlowchart.setTabComponentAt(numTabs,new TitleFlowchartTabWithButtons(tpFlowchart, myProgram));
        tpFlowchart.setSelectedIndex(numTabs);
    }

    /**
     * *
     * Creates a new empty program and displays it.
     *
     * @param askForName
     * @return
     */
    public Program newProgram(boolean askForName) {
        Program newProgram = null;
        // On the first program there is no current file, so the default programs folder is used.
        boolean firstTime = (myProgram == null);

        String currentPath = FileUtils.PROGRAMS_PATH;

        if (!firstTime) {
            // Otherwise the path FileUtils derives from the current program's file name is used,
            // and Program.defaultFileName is appended to it below.
            currentPath = FileUtils.getFullPath(myProgram.getFileName());
        }

        // set a default file name
        currentPath += Program.defaultFileName;
        newProgram = new Program(editor.getUser());
        newProgram.setFileName(currentPath);

        // NewProgramDialog reports through its static fields fileName and isCanceled, which are
        // read once show returns.
        if (askForName) {   // preferred show name
            if (this.myProgram != null) {
                NewProgramDialog.show(this, myProgram.getFileName(), editor.getUser());
            } else {
                NewProgramDialog.show(this, currentPath, editor.getUser());
            }
        } else {
            // Without a dialog, the default path is written into the same static field so the
            // shared read below picks it up.
            NewProgramDialog.fileName = currentPath;
        }

        // Only when isCanceled is false does the program take NewProgramDialog.fileName. Otherwise
        // it keeps the default path set above, and it is still created and shown.
        if (!NewProgramDialog.isCanceled) {
            newProgram.setFileName(NewProgramDialog.fileName);
        }

        // The program gets an empty main graph on a fresh panel before its tabs are built.
        newProgram.setMain(new AlgorithmGraph(new JPanel(), newProgram, -1));

        createDisplayToProgram(newProgram);

        // Returns newProgram unless displaying it failed, in which case the restored previous
        // program is returned.
        return myProgram;
    }

    /**
     * *
     * This activates the display according to the panel of the AlgorithmGraph.
     *
     * @param alg the AlgoithGraph passed to activate a tab
     */
    public void selectTab(AlgorithmGraph alg) {
        // Matches tabs by graph identity and skips tabs that are not canvases. With no match, the
        // selection stays as it was.
        for (int i = 0; i < tpFlowchart.getTabCount(); i++) {
            if ((tpFlowchart.getComponentAt(i) instanceof FeditorScrool) && (alg == (((FeditorScrool) (tpFlowchart.getComponentAt(i))).getFluxogramGraph()))) {
                tpFlowchart.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jToolBar1 = new JToolBar();
        btGlobalMemory = new JButton();
        btAddFunction = new JButton();
        btOpenFunction = new JButton();
        jLabel6 = new JLabel();
        btRunFlux = new JButton();
        btDebugFlux = new JButton();
        jLabel5 = new JLabel();
        btUndo = new JButton();
        btRedo = new JButton();
        jLabel4 = new JLabel();
        btZoomOut = new JButton();
        btZoomIn = new JButton();
        jLabel7 = new JLabel();
        btSave = new JButton();
        jPanel1 = new JPanel();
        tpFlowchart = new JTabbedPane();
        lblStatus = new JLabel();

        setLayout(new BorderLayout());

        // The horizontal scrollbar is always shown so a bar wider than the panel can scroll. A
        // height of 118 holds the 100-pixel bar plus that scrollbar.
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setMaximumSize(new Dimension(32767, 118));
        jScrollPane1.setPreferredSize(new Dimension(100, 118));

        jToolBar1.setRollover(true);
        // The bar is fixed at 825 by 100, which is wider than the scroll pane's preferred width of
        // 100.
        jToolBar1.setMaximumSize(new Dimension(825, 100));
        jToolBar1.setMinimumSize(new Dimension(825, 100));
        jToolBar1.setPreferredSize(new Dimension(825, 100));

        // Placeholder texts; I18N sets the localized button texts and tooltips later.
        btGlobalMemory.setText("AddMem");
        btGlobalMemory.setFocusable(false);
        btGlobalMemory.setHorizontalTextPosition(SwingConstants.CENTER);
        btGlobalMemory.setMaximumSize(new Dimension(48, 48));
        btGlobalMemory.setMinimumSize(new Dimension(48, 48));
        btGlobalMemory.setPreferredSize(new Dimension(48, 48));
        btGlobalMemory.setVerticalTextPosition(SwingConstants.BOTTOM);
        btGlobalMemory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btGlobalMemoryActionPerformed(evt);
            }
        });
        jToolBar1.add(btGlobalMemory);

        btAddFunction.setText("AddFunc");
        btAddFunction.setFocusable(false);
        btAddFunction.setHorizontalTextPosition(SwingConstants.CENTER);
        btAddFunction.setMaximumSize(new Dimension(48, 48));
        btAddFunction.setMinimumSize(new Dimension(48, 48));
        btAddFunction.setPreferredSize(new Dimension(48, 48));
        btAddFunction.setVerticalTextPosition(SwingConstants.BOTTOM);
        btAddFunction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btAddFunctionActionPerformed(evt);
            }
        });
        jToolBar1.add(btAddFunction);

        btOpenFunction.setText("openF");
        btOpenFunction.setFocusable(false);
        btOpenFunction.setHorizontalTextPosition(SwingConstants.CENTER);
        btOpenFunction.setMaximumSize(new Dimension(48, 48));
        btOpenFunction.setMinimumSize(new Dimension(48, 48));
        btOpenFunction.setPreferredSize(new Dimension(48, 48));
        btOpenFunction.setVerticalTextPosition(SwingConstants.BOTTOM);
        btOpenFunction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btOpenFunctionActionPerformed(evt);
            }
        });
        jToolBar1.add(btOpenFunction);

        // Labels holding only blanks act as spacers between the groups of buttons.
        jLabel6.setText("             ");
        jToolBar1.add(jLabel6);

        btRunFlux.setText("Run");
        btRunFlux.setFocusable(false);
        btRunFlux.setHorizontalTextPosition(SwingConstants.CENTER);
        btRunFlux.setMaximumSize(new Dimension(48, 48));
        btRunFlux.setMinimumSize(new Dimension(48, 48));
        btRunFlux.setPreferredSize(new Dimension(48, 48));
        btRunFlux.setVerticalTextPosition(SwingConstants.BOTTOM);
        btRunFlux.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btRunFluxActionPerformed(evt);
            }
        });
        jToolBar1.add(btRunFlux);

        btDebugFlux.setText("debug");
        btDebugFlux.setFocusable(false);
        btDebugFlux.setHorizontalTextPosition(SwingConstants.CENTER);
        btDebugFlux.setMaximumSize(new Dimension(48, 48));
        btDebugFlux.setMinimumSize(new Dimension(48, 48));
        btDebugFlux.setPreferredSize(new Dimension(48, 48));
        btDebugFlux.setVerticalTextPosition(SwingConstants.BOTTOM);
        btDebugFlux.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btDebugFluxActionPerformed(evt);
            }
        });
        jToolBar1.add(btDebugFlux);

        jLabel5.setText("             ");
        jToolBar1.add(jLabel5);

        btUndo.setText("Undo");
        btUndo.setFocusable(false);
        btUndo.setHorizontalTextPosition(SwingConstants.CENTER);
        btUndo.setMaximumSize(new Dimension(48, 48));
        btUndo.setMinimumSize(new Dimension(48, 48));
        btUndo.setPreferredSize(new Dimension(48, 48));
        btUndo.setVerticalTextPosition(SwingConstants.BOTTOM);
        btUndo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btUndoActionPerformed(evt);
            }
        });
        jToolBar1.add(btUndo);

        btRedo.setText("Redo");
        btRedo.setFocusable(false);
        btRedo.setHorizontalTextPosition(SwingConstants.CENTER);
        btRedo.setMaximumSize(new Dimension(48, 48));
        btRedo.setMinimumSize(new Dimension(48, 48));
        btRedo.setPreferredSize(new Dimension(48, 48));
        btRedo.setVerticalTextPosition(SwingConstants.BOTTOM);
        btRedo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btRedoActionPerformed(evt);
            }
        });
        jToolBar1.add(btRedo);

        jLabel4.setText("      ");
        jToolBar1.add(jLabel4);

        btZoomOut.setText("z-");
        btZoomOut.setFocusable(false);
        btZoomOut.setHorizontalTextPosition(SwingConstants.CENTER);
        btZoomOut.setMaximumSize(new Dimension(48, 48));
        btZoomOut.setMinimumSize(new Dimension(48, 48));
        btZoomOut.setPreferredSize(new Dimension(48, 48));
        btZoomOut.setVerticalTextPosition(SwingConstants.BOTTOM);
        btZoomOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btZoomOutActionPerformed(evt);
            }
        });
        jToolBar1.add(btZoomOut);

        btZoomIn.setText("z+");
        btZoomIn.setFocusable(false);
        btZoomIn.setHorizontalTextPosition(SwingConstants.CENTER);
        btZoomIn.setMaximumSize(new Dimension(48, 48));
        btZoomIn.setMinimumSize(new Dimension(48, 48));
        btZoomIn.setPreferredSize(new Dimension(48, 48));
        btZoomIn.setVerticalTextPosition(SwingConstants.BOTTOM);
        btZoomIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btZoomInActionPerformed(evt);
            }
        });
        jToolBar1.add(btZoomIn);

        jLabel7.setText("      ");
        jToolBar1.add(jLabel7);

        btSave.setText("Save");
        btSave.setFocusable(false);
        btSave.setHorizontalTextPosition(SwingConstants.CENTER);
        btSave.setMaximumSize(new Dimension(48, 48));
        btSave.setMinimumSize(new Dimension(48, 48));
        btSave.setPreferredSize(new Dimension(48, 48));
        btSave.setVerticalTextPosition(SwingConstants.BOTTOM);
        btSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btSaveActionPerformed(evt);
            }
        });
        jToolBar1.add(btSave);

        jScrollPane1.setViewportView(jToolBar1);

        // The toolbar strip goes to the top of the panel, and jPanel1 fills the rest with the tabs
        // in the centre and the status label at the bottom.
        add(jScrollPane1, BorderLayout.NORTH);

        jPanel1.setLayout(new BorderLayout());
        jPanel1.add(tpFlowchart, BorderLayout.CENTER);

        // A non-empty text gives the label a line of height before any message is shown.
        lblStatus.setText("  ");
        jPanel1.add(lblStatus, BorderLayout.SOUTH);

        add(jPanel1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void btGlobalMemoryActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btGlobalMemoryActionPerformed
        // Pending edits are saved before the program's structure changes.
        myProgram.tryToSave();
        // A program holds at most one global memory. An existing one is selected and a warning is
        // shown instead of creating another.
        if (myProgram.getGlobalMem() != null) { // already exists
            selectTab(myProgram.getGlobalMem());
            FMessages.status(lblStatus, "warning", "PROGRAM.memory.load.duplicated");
            showStatusTemporary();
        } else {
            // The new memory graph is attached to the program first, then given its tab, and the
            // editor is told the program changed.
            GlobalMemoryGraph mem = new GlobalMemoryGraph(new JPanel(), myProgram, -1);
            myProgram.setGlobalMemory(mem);
            createMemoryEditor(mem);
            editor.programChanged();
            FMessages.status(lblStatus, "info", "PROGRAM.memory.created.OK");
            showStatusTemporary();
        }
    }//GEN-LAST:event_btGlobalMemoryActionPerformed

    private void btAddFunctionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btAddFunctionActionPerformed
        myProgram.tryToSave();
        // The graph is built before the form so the dialog can edit its begin Function in place.
        FunctionGraph fg = new FunctionGraph(new JPanel(), myProgram, -1);
        Function newFunc = (Function) fg.getBegin();
        MenuFunction m = new MenuFunction();
        m.setLocationRelativeTo(this);
        m.showDialog(newFunc, 0, 0);  // open the form

        // Only a confirmed form gets a tab and a save. A cancelled one calls myProgram.remove on
        // the graph.
        if (!m.isIsCanceled()) {
            createFunctionEditor(fg);
            editor.programChanged();
            myProgram.tryToSave();
            FMessages.status(lblStatus, "info", "PROGRAM.function.created.OK", fg.getFunctionName());
            showStatusTemporary();
        } else {
            myProgram.remove(fg);
        }
    }//GEN-LAST:event_btAddFunctionActionPerformed

    private void btOpenFunctionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btOpenFunctionActionPerformed
                                                                 // first write out other edited from program
        this.myProgram.tryToSave();
        try {
            // The file is read into a throwaway Program, and only the loaded graph is moved into
            // the current program.
            Program tmpProg = new Program(editor.getUser());
            AlgorithmGraph algorithm = FileUtils.LoadFluxogram(this, tmpProg);
            // Null means nothing was loaded. This return skips the saveNow and programChanged
            // calls at the end.
            if (algorithm == null) {
                return;
            }

            // show error if function or memory already exits
            if ((algorithm instanceof GlobalMemoryGraph) && (myProgram.getGlobalMem() != null)) {
                // A second global memory is refused before the name check, and the method returns
                // without saving.
                FlowchartException ex = new FlowchartException("FUNCTION.invalidDuplicateName", algorithm.getFunctionName());
                FMessages.flowchartException(ex);
                return;
            }
            // If this throws a FlowchartException, the catch below reports it and the graph is not
            // added.
            this.myProgram.verifyFunctionName(algorithm.getFunctionName());

            if (algorithm instanceof FunctionGraph) {
                // algorithm is FunctionGraph
                createFunctionEditor((FunctionGraph) algorithm);
                // The tab is built before the function joins the program's list.
                myProgram.addFunction((FunctionGraph) algorithm);
                FMessages.status(lblStatus, "info", "PROGRAM.function.load.OK", algorithm.getFunctionName());
                showStatusTemporary();
            } else {
                // algorithm is GlobalMemoryGraph
                createMemoryEditor((GlobalMemoryGraph) algorithm);
                myProgram.setGlobalMem((GlobalMemoryGraph) algorithm);
                FMessages.status(lblStatus, "info", "PROGRAM.memory.load.OK", algorithm.getFunctionName());
                showStatusTemporary();
            }
        } catch (FlowchartException ex) {
            FMessages.flowchartException(ex);
        }
        // Runs after a successful load and after a caught FlowchartException, but not after the
        // early returns above.
        myProgram.saveNow();
        editor.programChanged();
    }//GEN-LAST:event_btOpenFunctionActionPerformed

    private void btSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btSaveActionPerformed
        // Only a program that compiles is written. Otherwise an error dialog is shown and nothing
        // is saved.
        if (!myProgram.compile()) {
            FMessages.dialog("error", EditorI18N.get("CONSOLE.compile.error"));
        } else {
            myProgram.saveNow();
            // The editor's file list is refreshed with the saved file's name.
            editor.updateFileList(myProgram.getFileName());
            FMessages.status(lblStatus, "info", "PROGRAM.newProgram.saved", myProgram.getFileName());
            showStatusTemporary();
        }
    }//GEN-LAST:event_btSaveActionPerformed

    private void btRunFluxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btRunFluxActionPerformed
        myProgram.tryToSave();
        // Pending edits are saved, then the run uses the console's current input.
        editor.execute(editor.getConsole().getInput());
    }//GEN-LAST:event_btRunFluxActionPerformed

    /**
     * Used by the keyboard zoom. The status shows the resulting level, for example "Zoom "
     * followed by getZoom.
     */
    public void zoomIn() {
        myProgram.tryToSave();
        myProgram.zoomIn();
        // show the new zoom level
        FMessages.status(lblStatus, "ok", "Zoom " + myProgram.getZoom());
        showStatusTemporary();
    }

    public void zoomOut() {
        myProgram.tryToSave();
        myProgram.zoomOut();
        // show the new zoom level
        FMessages.status(lblStatus, "ok", "Zoom " + myProgram.getZoom());
        showStatusTemporary();
    }

    private void btUndoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btUndoActionPerformed
        // Assumes the selected tab is a canvas. Undo acts only on the selected tab's graph, which
        // keeps its own history.
        FeditorScrool panel = (FeditorScrool) tpFlowchart.getComponentAt(tpFlowchart.getSelectedIndex());
        panel.getFluxogramGraph().undoRedo.executeUndo();
        // Repaint and revalidate make the panel redraw and lay out the restored graph.
        panel.repaint();
        panel.revalidate();
        editor.programChanged();
    }//GEN-LAST:event_btUndoActionPerformed

    private void btRedoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btRedoActionPerformed
        FeditorScrool panel = (FeditorScrool) tpFlowchart.getComponentAt(tpFlowchart.getSelectedIndex());
        panel.getFluxogramGraph().undoRedo.executeRedo();
        panel.repaint();
        panel.revalidate();
        editor.programChanged();
    }//GEN-LAST:event_btRedoActionPerformed

    /**
     * As with saving, a program that does not compile is not opened.
     */
    private void btDebugFluxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btDebugFluxActionPerformed
        if (!myProgram.compile()) {
            FMessages.dialog("error", EditorI18N.get("CONSOLE.compile.error"));
        } else {
            try {
                // Opens the run window with the debug flag set. A failure here is logged with its
                // cause and shown in the status.
                new RunProgram(editor, myProgram, true).setVisible(true);
            } catch (Exception ex) {
                // The failure is logged with the file name and its cause, then shown in the
                // status.
                NorrenoLogger.logException(" DEBUG program " + myProgram.fileName, ex);
                FMessages.status(lblStatus, "error", Fi18N.get("RUNTIME.undefinedException"), ex.getMessage());
                showStatusTemporary();
            }
        }
    }//GEN-LAST:event_btDebugFluxActionPerformed

    /**
     * The toolbar zoom neither saves nor shows the level, unlike the keyboard zoomIn.
     */
    private void btZoomInActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btZoomInActionPerformed

        myProgram.zoomIn();
    }//GEN-LAST:event_btZoomInActionPerformed

    private void btZoomOutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btZoomOutActionPerformed

        myProgram.zoomOut();
    }//GEN-LAST:event_btZoomOutActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btAddFunction;
    private JButton btDebugFlux;
    private JButton btGlobalMemory;
    private JButton btOpenFunction;
    private JButton btRedo;
    private JButton btRunFlux;
    private JButton btSave;
    private JButton btUndo;
    private JButton btZoomIn;
    private JButton btZoomOut;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JToolBar jToolBar1;
    /**
     * Shared status line. FMessages.status fills it, and the show and hide methods control its
     * visibility.
     */
    private JLabel lblStatus;
    /**
     * Tab order after a rebuild is memory, main, then the functions.
     */
    private JTabbedPane tpFlowchart;
    // End of variables declaration//GEN-END:variables
}
