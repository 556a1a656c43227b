/*
 * A Swing panel that renders the current program as source text in a chosen target language and,
 * for pseudocode, lets the user edit that text and compile it back into the program. showInEditor
 * turns myProg into text through actualLang; in edit mode each document change restarts a short
 * delay thread, which wakes one auto-compile worker that calls doCompilation to parse and compile
 * the text and, on success, store it in myProg and refresh the flowchart. The isCompiling gate
 * admits one compilation or blocking action at a time, and refused callers get cFinally(false).
 * setEditMode switches the toolbar, the editability and the auto compilation between the read-only
 * and editing states. setEditor and then updtProg must run before rendering or compiling can use
 * the program.
 */
package ui.editor;

import core.Memory;
import core.data.exception.FlowchartCompileException;
import core.parser.naturalLanguage.NaturalLanguageParser;
import core.parser.naturalLanguage.NaturalTokensTranslator;

import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;
import flowchart.utils.UserName;

import i18n.utils.EditorI18N;
import i18n.utils.FTranslator;
import i18n.utils.Fi18N;
import i18n.utils.FkeyWord;
import i18n.utils.I18N_Utils;
import i18n.utils.LanguageCode;
import i18n.utils.LanguagesOfSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;
import javax.swing.undo.UndoManager;

import languages.AbstractLang;
import languages.Indentation;
import languages.LanguagePseudoCode;
import languages.syntaxStyle.SyntaxStyleAlgorithmi;

import ui.NorrenoLogger;
import ui.FProperties;
import ui.FloatingBarWithScroller;
import ui.components.ChooserWithSearch;
import ui.components.PasteProtectionListener;
import ui.components.UndoManagerWithoutStyle;
import ui.dialogs.FMessages;
import ui.editor.run.RunProgram;
import ui.flowchart.expression.autoComplete.AutoSugestorEventListener;
import ui.flowchart.expression.autoComplete.AutoSuggestor;
import ui.flowchart.expression.menu.ExpressionPopup;
import ui.flowchart.expression.menu.ExpressionPopupEventListener;
import ui.utils.GeneralUtils;
import ui.utils.RXTextUtilities;

/**
 * Besides showing code, serves the expression popup and the auto-suggestor as their listener,
 * supplying the memory that belongs to the caret line whenever either is about to show
 * suggestions.
 */
public class PanelOfCode extends javax.swing.JPanel implements ExpressionPopupEventListener, AutoSugestorEventListener {

    private static final long serialVersionUID = 201903100510L;

    /**
     * Program that is rendered and compiled; taken from editor.myProgram in updtProg, and its code
     * is replaced through setProgramCode after each successful compilation.
     */
    private Program myProg;
    /**
     * Runs parallel to the entries of cWsLanguage, so the chooser's selected index is used
     * directly as an index into this list.
     */
    private final List<AbstractLang> targetLanguages;
    /**
     * Runs parallel to the entries of cWsNaturalLanguage; every lookup of the selected natural
     * language indexes this list with the chooser's selected index.
     */
    private final List<LanguageCode> natLang;

    /**
     * Moves the toolbar between horizontal and vertical docking; its position is stored under the
     * key keyFloatingBarCode.
     */
    private final FloatingBarWithScroller toolBarWScroller;
    /**
     * Icon, title and message of the dialog shown after saving; loaded by I18N and passed to
     * FMessages in btSaveActionPerformed.
     */
    private ImageIcon saveDialogIcon;
    private String saveDialogTitle;
    private String saveDialogMessage;

    /**
     * Language currently chosen in cWsLanguage; only a LanguagePseudoCode allows edit mode and the
     * natural-language chooser.
     */
    private AbstractLang actualLang;

    /**
     * Collects the edits made to txtCode; setEditMode discards all of them on each switch so undo
     * cannot reach text written by a render.
     */
    private UndoManager undoManager;

    /**
     * Built by setEditMode(true) for the selected natural language; doCompilation parses with it
     * and the auto-suggestor uses it as dictionary, so it must exist before the first compilation
     * in edit mode.
     */
    NaturalTokensTranslator naturalTokensTranslator;

    /**
     * Owning editor, null until setEditor; several methods do nothing or refuse their callback
     * while it is null.
     */
    Editor editor;
    AutoSuggestor autoSuggestor;
    /**
     * True only in edit mode, which setEditMode allows only for pseudocode; chooses the editable
     * source in showInEditor and enables smart indentation on Enter.
     */
    private boolean inEdit;
    /**
     * Set true at the start of each admitted compilation and reset only after a successful one or
     * by an explicit cancel or refresh; while true, Run and Debug stay disabled.
     */
    private boolean withError;
    /**
     * The auto-compile worker, or null when none runs; only the worker itself sets it back to
     * null, under the lock of start_autocompile.
     */
    private Thread autoRunCompileThread;
    /**
     * Pending delay thread that will wake the worker; replaced on each text change and interrupted
     * when auto compilation stops.
     */
    private Thread waitToCompile;
    /**
     * The monitor of auto compilation: the delay thread sets it and calls notify on it, and the
     * auto-compile worker waits on it until it is set and clears it, so a wake-up that comes while
     * the worker is compiling is kept. startAutoCompile and the worker's end also lock it.
     */
    private final AtomicBoolean start_autocompile;
    /**
     * Requests auto compilation; the worker keeps looping while it is true when the worker reaches
     * its clearing step.
     */
    private boolean autoCompile;

    /**
     * Expression menu over txtCode; I18N creates a new one on each call.
     */
    private ExpressionPopup popup;

    /**
     * Both the gate and the monitor for compilation: getAndSet(true) lets exactly one caller in,
     * and every caller arriving meanwhile is refused at once rather than queued.
     */
    private final AtomicBoolean isCompiling;

    /**
     * Reports whether a compilation or a blocking action currently holds the gate.
     */
    public boolean isCompiling() {
        return isCompiling.get();
    }

    public boolean isEditing() {
        return inEdit;
    }

    /**
     * Also true after a stop until the worker has left its loop, because the worker clears its own
     * field only when it ends.
     */
    public boolean isAutoCompiling() {
        return autoCompile || autoRunCompileThread != null;
    }

    /**
     * Clears the flag first so that the worker, once interrupted out of its wait, sees autoCompile
     * false at its clearing step and ends; the pending delay is cancelled so no wake-up arrives
     * afterwards.
     */
    private void stopAutoCompile() {
        autoCompile = false;
        if (waitToCompile != null) {
            waitToCompile.interrupt();
            waitToCompile = null;
        }
        // The field is left set here; the worker nulls it itself when it leaves its loop.
        if (autoRunCompileThread != null) {
            autoRunCompileThread.interrupt();
        }
    }

    /**
     * Starts at most one worker. The worker sleeps on start_autocompile until the delay thread
     * wakes it, then runs one hidden compilation, and repeats while autoCompile stays true. A
     * stopped worker that has not yet left its loop is kept going.
     */
    private void startAutoCompile() {
        // Setting the flag and checking for a live worker under the same lock the worker uses to
        // clear itself means a worker at its end either sees the new flag and continues or has
        // already nulled the field, so one worker remains.
        synchronized (start_autocompile) {
            autoCompile = true;
            if (autoRunCompileThread != null) {
                return;
            }
        }
        // Drops a wake-up left over from an earlier worker, so the new worker waits for the next
        // delay instead of compiling immediately.
        start_autocompile.set(false);
        autoRunCompileThread = new Thread(() -> {
            do {
                try {
                    synchronized (start_autocompile) {
                        // getAndSet consumes the wake-up, so each delay thread's signal causes one
                        // compilation; the loop also absorbs spurious wake-ups. A signal set while
                        // the worker was compiling is still true here, so that pass starts without
                        // waiting.
                        while (!start_autocompile.getAndSet(false)) {
                            start_autocompile.wait();
                        }
                    }
                    final long t = System.nanoTime();
                    // Hidden compilation shows no dialog and does not re-render the text; if the
                    // gate is busy the callback gets false and nothing is logged.
                    doCompilation((safeExecution) -> {
                        if (safeExecution) {
                            final long t1 = System.nanoTime() - t;
                            NorrenoLogger.getLogger().log(Level.INFO, "Auto Compilation And Clone time: {0}ns | Error : {1}", new Object[]{t1, withError});
                        }
                    }, true);
                } catch (InterruptedException e) {
                }
                // Re-enables the buttons that startTimeToAutoCompile disabled, after every pass
                // including an interrupted one.
                setMiddledCompileButtonsEnabled(true);
                // Cleared only here, under the lock of startAutoCompile, so isAutoCompiling and
                // startAutoCompile see the worker until it has really ended.
                synchronized (start_autocompile) {
                    if (!autoCompile) {
                        autoRunCompileThread = null;
                    }
                }
            } while (autoRunCompileThread == Thread.currentThread());
        });
        autoRunCompileThread.start();
    }

    /**
     * Quiet period in milliseconds after the last text change before an auto compilation is
     * requested.
     */
    private static final int AUTO_COMPILE_TIME = 500;

    /**
     * Debounces typing: each change cancels the pending delay and starts a new one. For changes at
     * 0, 200 and 400 ms, the first two delays are interrupted and only the third signals, at 900
     * ms, giving one compilation.
     */
    private void startTimeToAutoCompile() {
        // Outside edit mode autoCompile is false, so text written by showInEditor does not start a
        // compilation.
        if (!autoCompile) {
            return;
        }
        // Compile, Run and Debug stay disabled until the worker finishes its next pass.
        setMiddledCompileButtonsEnabled(false);

        if (waitToCompile != null) {
            waitToCompile.interrupt();
            waitToCompile = null;
        }
        waitToCompile = new Thread(() -> {
            try {
                Thread.sleep(AUTO_COMPILE_TIME);
                // The flag is set under the lock before notify, so the worker sees it even if it
                // was busy compiling rather than waiting when the signal came.
                synchronized (start_autocompile) {
                    start_autocompile.set(true);
                    start_autocompile.notify();
                }
            } catch (InterruptedException e) {
            }
        });
        waitToCompile.start();
    }

    /**
     * Runs only after a successful parse and compile, inside the compile gate; it is the single
     * place that resets withError to false after compiling.
     */
    private void afterCompile(final boolean hiddenCompilation, Program p) {
        // Stores the new program so rendering, running and the flowchart all use what the text
        // just compiled to.
        myProg.setProgramCode(p);
        editor.updateFlowchartActualProgram();
        txtCode.clearError();
        withError = false;
        SwingUtilities.invokeLater(() -> clearErrorStatus());
        // The memory passed is that of the last line with text up to the caret, shifted down by
        // one in the same way getMemoryLine does.
        popup.updateMenu(myProg.getMemory(txtCode.getLastLineNumberCaretWithText() - 1), myProg);
        // A visible compilation re-renders the text from the stored program, so the user sees the
        // generated form; a hidden one leaves the typed text untouched.
        if (!hiddenCompilation) {
            showInEditor();
        }
    }

    /**
     * Returns false and calls ca with false when another compilation or blocking action holds the
     * gate; otherwise returns true and calls ca with true in the finally block even when the text
     * failed to compile, so callers read withError for the outcome.
     */
    private boolean doCompilation(CompilerAdapter ca, final boolean hiddenCompilation) {
        if (isCompiling.getAndSet(true)) {
            if (ca != null) {
                ca.cFinally(false);
            }
            return false;
        }
        synchronized (isCompiling) {
            Program p;
            // Set before parsing so every failure path leaves it true; only afterCompile clears
            // it.
            this.withError = true;
            try {
                // Parses the whole editor text with the translator that setEditMode built for the
                // selected natural language.
                p = NaturalLanguageParser.parse(txtCode.getText(), naturalTokensTranslator);
                p.compile(true);
                afterCompile(hiddenCompilation, p);
            } catch (FlowchartCompileException ex) {
                // Marks the failing line and fills the status label on the event thread, since
                // this may run on a worker thread.
                SwingUtilities.invokeLater(() -> {
                    txtCode.setError(ex.lineNumber, ex.getErrorTxtMessage());
                    ex.setStatusLabel(txtError);
                });
                if (!hiddenCompilation) {
                    // Only an explicit compilation shows the error dialog; auto compilation
                    // reports through the line mark and status label only.
                    FMessages.compileException(ex.fshape, ex, "Menu Define", "BT OK");
                }
            } catch (Exception e) {
                NorrenoLogger.getLogger().log(Level.SEVERE, null, e);
                SwingUtilities.invokeLater(() -> {
                    txtCode.setError(0, Fi18N.get("RUNTIME.undefinedException"));
                    FMessages.status(txtError, "error", Fi18N.get("RUNTIME.undefinedException"), e.getMessage());
                });
            } finally {
                // The callback runs before the gate is released, so a callback that tries to start
                // another guarded action is itself refused.
                if (ca != null) {
                    ca.cFinally(true);
                }
                isCompiling.set(false);
            }
        }
        return true;
    }

    /**
     * Runs ca with true while holding the compile gate, so no compilation can run at the same
     * time; ca gets false when there is no editor, no program even after updtProg, or the gate is
     * taken. Exceptions thrown by ca are swallowed and the gate is still released.
     */
    public void doSomethingBlockingCompilation(CompilerAdapter ca) {
        if (editor != null) {
            if (myProg == null) {
                // Fetches the program from the editor on first use.
                updtProg();
            }
            if (myProg != null) {
                if (!isCompiling.getAndSet(true)) {
                    synchronized (isCompiling) {
                        try {
                            ca.cFinally(true);
                        } catch (Exception e) {
                        } finally {
                            isCompiling.set(false);
                        }
                    }
                } else {
                    ca.cFinally(false);
                }
            } else {
                ca.cFinally(false);
            }
        } else {
            ca.cFinally(false);
        }
    }

    /**
     * Creates new form PanelOfCode
     */
    public PanelOfCode() {
        initComponents();

        isCompiling = new AtomicBoolean();

        natLang = LanguagesOfSystem.getLanguages();

        targetLanguages = AbstractLang.getLanguages();

        I18N();
        // The target-language chooser starts at its first entry, and actualLang is read from that
        // selection below.
        cWsLanguage.setList(stringTranslateCode, AbstractLang.getLanguagesWithImages(targetLanguages), 0);
        // The natural-language chooser starts on the language that FkeyWord currently uses.
        cWsNaturalLanguage.setList(stringTranslateLanguage, LanguagesOfSystem.getLanguagesWithIcons(natLang),
                natLang.indexOf(new LanguageCode(FkeyWord.getLanguage(), FkeyWord.getCountry())));

        actualLang = targetLanguages.get(cWsLanguage.getSelectedIndex());

        // The two sizes serve horizontal and vertical docking, and the last saved position is
        // restored.
        toolBarWScroller = new FloatingBarWithScroller(jToolBar, jScrPforToolBar, jPnlToolBarHolder, this,
                new Dimension(730, 48), new Dimension(48, 730),
                FProperties.getFloatingBarPosition("keyFloatingBarCode"));

        // Keeps both choosers matching the toolbar orientation and saves the new position each
        // time it changes.
        toolBarWScroller.addOrientationChangeEventListener(orientation -> {
            cWsLanguage.setOrientation(orientation);
            cWsNaturalLanguage.setOrientation(orientation);
            FProperties.setFloatingBarPositionAndSave("keyFloatingBarCode", toolBarWScroller.getPosition());
        });

        // Registers the bar so position changes made elsewhere under the same key can reach it.
        FProperties.putToolbarPositionListener("keyFloatingBarCode", toolBarWScroller);

        cWsLanguage.addOnChangeEventListener(new ChooserWithSearch.OnChangeListener() {
            @Override
            public void onOrientationChange(int orientation) {
            }

            @Override
            public void onSelectedChange(int index, Object obj) {
                // Switching language changes which controls apply: only pseudocode shows the
                // natural-language chooser and the Edit button. The text is then re-rendered in
                // the new language.
                try {
                    actualLang = targetLanguages.get(index);
                    final boolean isLangPseudo = actualLang instanceof LanguagePseudoCode;
                    cWsNaturalLanguage.setVisible(isLangPseudo);
                    btEdit.setVisible(isLangPseudo);
                    showInEditor();
                } catch (Exception e) {
                    // A rendering failure is shown as the editor text instead of the code.
                    setText(e.getMessage());
                }
            }
        });

        cWsNaturalLanguage.addOnChangeEventListener(new ChooserWithSearch.OnChangeListener() {
            @Override
            public void onOrientationChange(int orientation) {
            }

            @Override
            public void onSelectedChange(int index, Object obj) {
                try {
                    // A different natural language only changes the rendering of pseudocode;
                    // nothing is compiled.
                    showInEditor();
                } catch (Exception e) {
                    setText(e.getMessage());
                }
            }
        });

        // Records every undoable edit of the document so the Undo and Redo buttons and shortcuts
        // can use it.
        undoManager = new UndoManagerWithoutStyle();
        txtCode.getDocument().addUndoableEditListener(undoManager);

        // Every insert or removal restarts the auto-compile delay and refreshes the Undo and Redo
        // buttons.
        txtCode.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent event) {
                startTimeToAutoCompile();
                checkRedoUndoBts();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent event) {
                startTimeToAutoCompile();
                checkRedoUndoBts();
            }

            // Attribute-only changes, such as syntax colouring, report here and are ignored, so
            // colouring starts no compilation.
            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent event) {
            }
        });

        // Shortcuts use the platform's menu shortcut key; plus and minus are bound both on the
        // main keyboard and on the numeric keypad.
        InputMap im = txtCode.getInputMap(WHEN_FOCUSED);
        ActionMap am = txtCode.getActionMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "Undo");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "Redo");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoomin");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoomout");

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoomin");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoomout");

        am.put("zoomin", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomIn();
            }
        });

        am.put("zoomout", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomOut();
            }
        });

        am.put("Undo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                undoManager.undo();
                checkRedoUndoBts();
            }
        });
        am.put("Redo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                undoManager.redo();
                checkRedoUndoBts();
            }
        });

        start_autocompile = new AtomicBoolean(false);

        setEditMode(false);

        // In edit mode Enter inserts a newline carrying the current line's indentation, one level
        // deeper when the line's first word opens a container. For the line "   foo a" the indent
        // is three spaces and the word is foo; if myProg.isContainer("foo") holds,
        // Indentation.SPACE is added.
        txtCode.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER && inEdit) {

                    final String tem = RXTextUtilities.getTextOnLine(txtCode, RXTextUtilities.getLineAtCaret(txtCode)) + "...";
                    try {
                        String spaceS = RXTextUtilities.getIndentationOfLine(txtCode, RXTextUtilities.getLineAtCaret(txtCode));
                        final String text = tem.trim();
                        final int firstWord = text.indexOf(" ");
                        String word = firstWord < 0 ? text : text.substring(0, firstWord);
                        if (myProg.isContainer(word)) {
                            spaceS += Indentation.SPACE;
                        }
                        // Inserted at the caret through the document so the edit is recorded by
                        // the undo manager and fires the auto-compile delay.
                        txtCode.getDocument().insertString(txtCode.getCaretPosition(), "\n" + spaceS, null);
                    } catch (BadLocationException e) {
                    }
                    // Consuming the event stops the default newline from being added on top of the
                    // inserted one.
                    ke.consume();
                }
                super.keyPressed(ke);
            }
        });

        // Decides how pasting is handled: canPasteProtection is true only when the program's
        // myProblem is empty, a clipboard with no user is rejected, otherwise the clipboard user
        // must equal the editor's user, and copies are tagged with the program's user name.
        txtCode.setPasteProtectionListener(new PasteProtectionListener() {
            @Override
            public void pasteProtectionError(String pasteStringClipboard) {
                FMessages.status(txtError, "error", Fi18N.get("PROGRAM.cantCopy"), pasteStringClipboard.replaceAll("\\n", ""));
            }

            @Override
            public boolean canPasteProtection() {
                return myProg.myProblem.isEmpty();
            }

            @Override
            public boolean validateUser(UserName clipboardUser) {
                if (clipboardUser == null) {
                    return false;
                }
                return editor.getUser().equals(clipboardUser);
            }

            @Override
            public UserName getClipboardUser() {
                return editor.myProgram.getUserName();
            }
        });
    }

    /**
     * Must be called before updtProg, which does nothing while the editor is null.
     */
    public void setEditor(Editor edt) {
        this.editor = edt;
    }

    /**
     * Adopts the editor's current program and leaves edit mode, which re-renders it and disables
     * auto compilation.
     */
    public synchronized void updtProg() {
        if (editor != null) {
            this.myProg = editor.myProgram;
            setEditMode(false);
        }
    }

    /**
     * Under the compile gate, pauses auto compilation, clears error marks and re-renders the text
     * from myProg, then resumes auto compilation if it was on. When the gate is busy the refresh
     * is skipped entirely.
     */
    public synchronized void fluxChangeUpdate() {
        doSomethingBlockingCompilation((safeExecution) -> {
            if (safeExecution) {
                boolean wasAutoCompiling = isAutoCompiling();
                if (wasAutoCompiling) {
                    stopAutoCompile();
                }
                withError = false;
                SwingUtilities.invokeLater(() -> {
                    txtCode.clearError();
                });
                showInEditor();
                if (wasAutoCompiling) {
                    startAutoCompile();
                }
            }
        });
    }

    public void closeFloatBar() {
        toolBarWScroller.closeFloatBar();
    }

    public void showFloatBar(boolean v) {
        toolBarWScroller.showFloatBar(v);
    }

    private String stringTranslateCode;
    private String stringTranslateLanguage;

    /**
     * Reloads all translated texts, icons and the font. A new popup is created on each call, so
     * state that setEditMode gave the previous popup, such as its translator, is not carried over.
     */
    public final void I18N() {
        stringTranslateCode = EditorI18N.get("TRANSLATE.title");
        stringTranslateLanguage = Fi18N.get("PROPERTIES.tab.language");//natural language.
        saveDialogIcon = EditorI18N.loadIcon("CODE_TRANSLATOR.save.dialog.icon", 96);
        saveDialogMessage = EditorI18N.get("CODE_TRANSLATOR.save.dialog.message");
        saveDialogTitle = EditorI18N.get("CODE_TRANSLATOR.save.dialog.title");

        EditorI18N.loadButton(btSave, "CODE_TRANSLATOR.toolbar.save");
        EditorI18N.loadButton(btOpenFolder, "CODE_TRANSLATOR.toolbar.openfolder");
        EditorI18N.loadButton(btCopy_rtf, "CODE_TRANSLATOR.toolbar.clipboard_rtf");
        EditorI18N.loadButton(btCopy_txt, "CODE_TRANSLATOR.toolbar.clipboard_txt");

        EditorI18N.loadButton(btEdit, "CODE_EDITOR.toolbar.edit");
        EditorI18N.loadButton(btCancel, "CODE_EDITOR.toolbar.edit.cancel");
        EditorI18N.loadButton(btSaveNc, "CODE_EDITOR.toolbar.edit.compile");
        EditorI18N.loadButton(btUndo, "FLOWCHART.toolbar.undo");
        EditorI18N.loadButton(btRedo, "FLOWCHART.toolbar.redo");
        EditorI18N.loadButton(btDebug, "FLOWCHART.toolbar.debug");
        EditorI18N.loadButton(btRun, "FLOWCHART.toolbar.run");

        txtCode.setFont(FProperties.getFont());
        cWsLanguage.reloadI18N();
        cWsNaturalLanguage.reloadI18N();
        // Reselects the natural language that matches the language FkeyWord currently uses.
        cWsNaturalLanguage.setSelectedIndex(natLang.indexOf(new LanguageCode(FkeyWord.getLanguage(), FkeyWord.getCountry())));

        popup = new ExpressionPopup(txtCode, true);
        popup.setExpressionPopupEventListener(this);
        jToolBar.revalidate();
    }

    public LanguageCode getSelectedNaturalLanguage() {
        return natLang.get(cWsNaturalLanguage.getSelectedIndex());
    }

    /**
     * Renders myProg in the chosen target language and writes it into txtCode; synchronized with
     * setEditMode, so a render never interleaves with a mode switch. Does nothing when no language
     * is selected.
     */
    public synchronized void showInEditor() {
        try {
            if (actualLang != null) {
                final LanguageCode langCode = natLang.get(cWsNaturalLanguage.getSelectedIndex());
                final String langAc = langCode.getLanguage();
                final String countAc = langCode.getCountry();
                SwingUtilities.invokeLater(() -> {
                    clearErrorStatus();
                });
                String text;
                // Pseudocode shown in a natural language other than FkeyWord's current one goes
                // through an FTranslator for that language, both for colouring and for the text.
                // For example, with FkeyWord on pt_PT and en_US chosen, this branch is taken; with
                // pt_PT chosen, the else branch is taken.
                if (actualLang instanceof LanguagePseudoCode && (!FkeyWord.getLanguage().equals(langAc) || !FkeyWord.getCountry().equals(countAc))) {
                    final long t = System.nanoTime();
                    FTranslator translator = new FTranslator(langAc, countAc);
                    txtCode.setSyntaxColorizer(new SyntaxStyleAlgorithmi(txtCode, translator));
                    if (inEdit) {
                        text = ((LanguagePseudoCode) actualLang).getSourceCodeToEdit(myProg, translator);
                    } else {
                        text = actualLang.getSourceCode(myProg, translator);
                    }
                    // In compacted mode the declare and execute parts are removed from the
                    // translated text.
                    if (myProg.isCompactedCodeTranslation()) {
                        text = NaturalLanguageParser.removeDeclareExecute(translator, text);
                    }
                    final long t1 = System.nanoTime() - t;
                    NorrenoLogger.getLogger().log(Level.INFO, "translation {0}_{1}, translate time: {2}ns",
                            new Object[]{langAc, countAc, t1});
                } else {
                    final long t = System.nanoTime();
                    txtCode.setSyntaxColorizer(actualLang.getSyntaxColor(txtCode, myProg));
                    if (inEdit) {
                        // The cast holds because setEditMode sets inEdit only for pseudocode and
                        // hides the language chooser while editing.
                        text = ((LanguagePseudoCode) actualLang).getSourceCodeToEdit(myProg);
                    } else {
                        text = actualLang.getSourceCode(myProg);
                    }
                    // Compaction applies only to pseudocode; other target languages keep their
                    // full text.
                    if (myProg.isCompactedCodeTranslation() && actualLang instanceof LanguagePseudoCode) {
                        text = NaturalLanguageParser.removeDeclareExecute(null, text);
                    }
                    long t1 = System.nanoTime() - t;
                    NorrenoLogger.getLogger().log(Level.INFO, "translation {0} time: {1}ns", new Object[]{actualLang.toString(), t1});
                }
                setText(text);
                // Pseudocode follows the direction of the chosen natural language, right-aligned
                // for a right-to-left language; all other target languages are left-aligned.
                if (actualLang instanceof LanguagePseudoCode) {
                    SwingUtilities.invokeLater(() -> {
                        I18N_Utils.setTextPaneAlignmentByLanguage(txtCode,
                                I18N_Utils.isTextRTL(langAc) ? StyleConstants.ALIGN_RIGHT : StyleConstants.ALIGN_LEFT);
                    });
                } else {
                    SwingUtilities.invokeLater(() -> {
                        I18N_Utils.setTextPaneAlignmentByLanguage(txtCode, StyleConstants.ALIGN_LEFT);
                    });
                }
                // After each render the caret goes back to the start of the text.
                txtCode.setCaretPosition(0);
            }
        } catch (Exception ex) {
            NorrenoLogger.getLogger().log(Level.SEVERE, ex.getMessage());
        }
    }

    public void clearErrorStatus() {
        txtError.setIcon(null);
        txtError.setText("");
    }

    /**
     * Sets the text on the event thread; from another thread it waits until the text is set, so
     * the caret move in showInEditor acts on the new text. An interrupt or a failure while waiting
     * is ignored.
     */
    public void setText(String text) {
        if (SwingUtilities.isEventDispatchThread()) {
            txtCode.setText(text);
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    txtCode.setText(text);
                });
            } catch (InterruptedException | InvocationTargetException e1) {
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

        jPnlToolBarHolder = new javax.swing.JPanel();
        jScrPforToolBar = new javax.swing.JScrollPane();
        jToolBar = new javax.swing.JToolBar();
        btCancel = new javax.swing.JButton();
        btSaveNc = new javax.swing.JButton();
        btEdit = new javax.swing.JButton();
        jLabel9 = new javax.swing.JLabel();
        btRun = new javax.swing.JButton();
        btDebug = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        btUndo = new javax.swing.JButton();
        btRedo = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        cWsLanguage = new ui.components.ChooserWithSearch();
        jLabel10 = new javax.swing.JLabel();
        cWsNaturalLanguage = new ui.components.ChooserWithSearch();
        jLabel11 = new javax.swing.JLabel();
        btCopy_txt = new javax.swing.JButton();
        btCopy_rtf = new javax.swing.JButton();
        jLabel12 = new javax.swing.JLabel();
        btSave = new javax.swing.JButton();
        btOpenFolder = new javax.swing.JButton();
        jScrlPaneCode = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        txtCode = new ui.components.FTextPane();
        txtError = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        jPnlToolBarHolder.setLayout(new java.awt.BorderLayout());

        jScrPforToolBar.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrPforToolBar.setToolTipText("");
        jScrPforToolBar.setPreferredSize(new java.awt.Dimension(100, 82));

        jToolBar.setRollover(true);
        jToolBar.setMaximumSize(new java.awt.Dimension(673, 60));
        jToolBar.setMinimumSize(new java.awt.Dimension(511, 60));
        jToolBar.setPreferredSize(new java.awt.Dimension(511, 70));

        btCancel.setText("Cancel");
        btCancel.setFocusable(false);
        btCancel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btCancel.setMaximumSize(new java.awt.Dimension(48, 48));
        btCancel.setMinimumSize(new java.awt.Dimension(48, 48));
        btCancel.setPreferredSize(new java.awt.Dimension(48, 48));
        btCancel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCancelActionPerformed(evt);
            }
        });
        jToolBar.add(btCancel);

        btSaveNc.setText("SaveNC");
        btSaveNc.setFocusable(false);
        btSaveNc.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btSaveNc.setMaximumSize(new java.awt.Dimension(48, 48));
        btSaveNc.setMinimumSize(new java.awt.Dimension(48, 48));
        btSaveNc.setPreferredSize(new java.awt.Dimension(48, 48));
        btSaveNc.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btSaveNc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btSaveNcActionPerformed(evt);
            }
        });
        jToolBar.add(btSaveNc);

        btEdit.setText("Edit");
        btEdit.setFocusable(false);
        btEdit.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btEdit.setMaximumSize(new java.awt.Dimension(48, 48));
        btEdit.setMinimumSize(new java.awt.Dimension(48, 48));
        btEdit.setPreferredSize(new java.awt.Dimension(48, 48));
        btEdit.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btEditActionPerformed(evt);
            }
        });
        jToolBar.add(btEdit);

        jLabel9.setText("      ");
        jToolBar.add(jLabel9);

        btRun.setText("RUN");
        btRun.setFocusable(false);
        btRun.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btRun.setMaximumSize(new java.awt.Dimension(48, 48));
        btRun.setMinimumSize(new java.awt.Dimension(48, 48));
        btRun.setPreferredSize(new java.awt.Dimension(48, 48));
        btRun.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRunActionPerformed(evt);
            }
        });
        jToolBar.add(btRun);

        btDebug.setText("DEBUG");
        btDebug.setFocusable(false);
        btDebug.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btDebug.setMaximumSize(new java.awt.Dimension(48, 48));
        btDebug.setMinimumSize(new java.awt.Dimension(48, 48));
        btDebug.setPreferredSize(new java.awt.Dimension(48, 48));
        btDebug.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btDebug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btDebugActionPerformed(evt);
            }
        });
        jToolBar.add(btDebug);

        jLabel4.setText("      ");
        jToolBar.add(jLabel4);

        btUndo.setText("Undo");
        btUndo.setFocusable(false);
        btUndo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btUndo.setMaximumSize(new java.awt.Dimension(48, 48));
        btUndo.setMinimumSize(new java.awt.Dimension(48, 48));
        btUndo.setPreferredSize(new java.awt.Dimension(48, 48));
        btUndo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btUndo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btUndoActionPerformed(evt);
            }
        });
        jToolBar.add(btUndo);

        btRedo.setText("Redo");
        btRedo.setFocusable(false);
        btRedo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btRedo.setMaximumSize(new java.awt.Dimension(48, 48));
        btRedo.setMinimumSize(new java.awt.Dimension(48, 48));
        btRedo.setPreferredSize(new java.awt.Dimension(48, 48));
        btRedo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btRedo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btRedoActionPerformed(evt);
            }
        });
        jToolBar.add(btRedo);

        jLabel5.setText("      ");
        jToolBar.add(jLabel5);

        cWsLanguage.setMaximumSize(new java.awt.Dimension(200, 200));
        cWsLanguage.setMinimumSize(new java.awt.Dimension(0, 0));
        jToolBar.add(cWsLanguage);

        jLabel10.setText("      ");
        jToolBar.add(jLabel10);

        cWsNaturalLanguage.setMaximumSize(new java.awt.Dimension(200, 200));
        cWsNaturalLanguage.setMinimumSize(new java.awt.Dimension(0, 0));
        jToolBar.add(cWsNaturalLanguage);

        jLabel11.setText("      ");
        jToolBar.add(jLabel11);

        btCopy_txt.setText("clipboard txt");
        btCopy_txt.setFocusable(false);
        btCopy_txt.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btCopy_txt.setMaximumSize(new java.awt.Dimension(48, 48));
        btCopy_txt.setMinimumSize(new java.awt.Dimension(48, 48));
        btCopy_txt.setPreferredSize(new java.awt.Dimension(48, 48));
        btCopy_txt.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btCopy_txt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCopy_txtActionPerformed(evt);
            }
        });
        jToolBar.add(btCopy_txt);

        btCopy_rtf.setText("clipboard rtf");
        btCopy_rtf.setFocusable(false);
        btCopy_rtf.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btCopy_rtf.setMaximumSize(new java.awt.Dimension(48, 48));
        btCopy_rtf.setMinimumSize(new java.awt.Dimension(48, 48));
        btCopy_rtf.setPreferredSize(new java.awt.Dimension(48, 48));
        btCopy_rtf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCopy_rtfActionPerformed(evt);
            }
        });
        jToolBar.add(btCopy_rtf);

        jLabel12.setText("      ");
        jToolBar.add(jLabel12);

        btSave.setText("Save");
        btSave.setFocusable(false);
        btSave.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btSave.setMaximumSize(new java.awt.Dimension(48, 48));
        btSave.setMinimumSize(new java.awt.Dimension(48, 48));
        btSave.setPreferredSize(new java.awt.Dimension(48, 48));
        btSave.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btSaveActionPerformed(evt);
            }
        });
        jToolBar.add(btSave);

        btOpenFolder.setText("openFolder");
        btOpenFolder.setFocusable(false);
        btOpenFolder.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btOpenFolder.setMaximumSize(new java.awt.Dimension(48, 48));
        btOpenFolder.setMinimumSize(new java.awt.Dimension(48, 48));
        btOpenFolder.setPreferredSize(new java.awt.Dimension(48, 48));
        btOpenFolder.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btOpenFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btOpenFolderActionPerformed(evt);
            }
        });
        jToolBar.add(btOpenFolder);

        jScrPforToolBar.setViewportView(jToolBar);

        // The toolbar sits at the top, the code pane in the centre and the status label txtError
        // at the bottom of the same holder panel.
        jPnlToolBarHolder.add(jScrPforToolBar, java.awt.BorderLayout.PAGE_START);

        jScrlPaneCode.setMinimumSize(null);

        jPanel1.setLayout(new java.awt.BorderLayout());
        txtCode.setDoubleBuffered(true);
        jPanel1.add(txtCode, java.awt.BorderLayout.CENTER);

        jScrlPaneCode.setViewportView(jPanel1);

        jPnlToolBarHolder.add(jScrlPaneCode, java.awt.BorderLayout.CENTER);

        txtError.setBackground(new java.awt.Color(204, 204, 255));
        jPnlToolBarHolder.add(txtError, java.awt.BorderLayout.SOUTH);

        add(jPnlToolBarHolder, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Grows the font by two points each time, with no upper limit.
     */
    public void zoomIn() {
        Font font = txtCode.getFont();
        font = new Font(font.getFontName(), font.getStyle(), font.getSize() + 2);
        txtCode.setFont(font);
    }

    /**
     * Shrinks by two points only while the size is above 6, so the floor depends on parity: 12
     * stops at 6, while 7 goes to 5 and stops there.
     */
    public void zoomOut() {
        Font font = txtCode.getFont();
        if (font.getSize() > 6) {
            font = new Font(font.getFontName(), font.getStyle(), font.getSize() - 2);
            txtCode.setFont(font);
        }
    }

    /**
     * Writes the whole styled document as RTF bytes and wraps them in a DataHandler with the RTF
     * content type, so the clipboard receives the coloured text. Failures are logged and the
     * clipboard is left unchanged.
     */
    private void btCopy_rtfActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCopy_rtfActionPerformed
        try {
            java.awt.datatransfer.Clipboard clpbrd = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
            javax.swing.text.rtf.RTFEditorKit rtfek = new javax.swing.text.rtf.RTFEditorKit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            rtfek.write(baos, txtCode.getStyledDocument(), 0, txtCode.getStyledDocument().getLength());
            baos.flush();
            javax.activation.DataHandler dh = new javax.activation.DataHandler(
                    baos.toByteArray(), rtfek.getContentType());
            clpbrd.setContents(dh, null);

        } catch (HeadlessException | IOException | BadLocationException ex) {
            NorrenoLogger.getLogger().log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_btCopy_rtfActionPerformed

    /**
     * Copies the plain text of the editor with no styling.
     */
    private void btCopy_txtActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCopy_txtActionPerformed
        StringSelection stringSelection = new StringSelection(txtCode.getText());
        java.awt.datatransfer.Clipboard clpbrd = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
    }//GEN-LAST:event_btCopy_txtActionPerformed

    /**
     * Opens the path that FileUtils.getFullPath gives for the program's file name in the desktop's
     * file manager; does nothing where the desktop is unsupported.
     */
    private void btOpenFolderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btOpenFolderActionPerformed
        if (java.awt.Desktop.isDesktopSupported()) {
            try {
                java.awt.Desktop.getDesktop().open(new File(FileUtils.getFullPath(myProg.fileName)));
            } catch (IOException ex) {
                NorrenoLogger.getLogger().log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_btOpenFolderActionPerformed

    /**
     * The language writes the file itself and returns its name; the dialog receives the parent
     * folder, the file name, the language name and the size in bytes, in that order.
     */
    private void btSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btSaveActionPerformed
        if (actualLang != null) {
            String fname = actualLang.save(myProg);
            File file = new File(fname);
            String[] p = new String[]{
                file.getParentFile().getPath(),
                file.getName(),
                actualLang.getLanguageName(),
                String.valueOf(file.length())
            };
            FMessages.showKeyMessage(GeneralUtils.getWindowTopParent(this), saveDialogIcon, saveDialogTitle, saveDialogMessage, p);
        }
    }//GEN-LAST:event_btSaveActionPerformed

    /**
     * Buttons are disabled while the mode switches, then enabled again.
     */
    private void btEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btEditActionPerformed
        setMiddledCompileButtonsEnabled(false);
        setEditMode(true);
        btEdit.setEnabled(true);
        setMiddledCompileButtonsEnabled(true);
    }//GEN-LAST:event_btEditActionPerformed

    /**
     * Confirmation is asked only when the last compilation failed. Confirming leaves edit mode and
     * re-renders from myProg, which discards all typed text since the last successful compilation.
     */
    private void btCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCancelActionPerformed
        setMiddledCompileButtonsEnabled(false);
        if (!withError || FMessages.warningYesNo(this, EditorI18N.get("CODE_EDITOR.toolbar.edit.cancel.dialog")) == JOptionPane.YES_OPTION) {
            withError = false;
            setEditMode(false);
            showInEditor();
        }
        setMiddledCompileButtonsEnabled(true);
    }//GEN-LAST:event_btCancelActionPerformed

    /**
     * Stops auto compilation before a visible compilation on a new thread; the callback restarts
     * it whatever the result, even when the compilation was refused because the gate was busy.
     */
    private void btSaveNcActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btSaveNcActionPerformed
        stopAutoCompile();
        setMiddledCompileButtonsEnabled(false);

        final long t = System.nanoTime();
        new Thread(() -> {
            doCompilation((safeExecution) -> {
                startAutoCompile();
                if (safeExecution) {
                    final long t1 = System.nanoTime() - t;
                    NorrenoLogger.getLogger().log(Level.INFO, "Compilation time And Clone: {0}ns | Error : {1}", new Object[]{t1, withError});
                }
                setMiddledCompileButtonsEnabled(true);
            }, false);
        }).start();
    }//GEN-LAST:event_btSaveNcActionPerformed

    /**
     * Run and Debug stay disabled while withError is true, whatever en says, so a program with
     * compile errors cannot be started from here.
     */
    private void setMiddledCompileButtonsEnabled(boolean en) {
        btSaveNc.setEnabled(en);
        if (withError) {
            btRun.setEnabled(false);
            btDebug.setEnabled(false);
        } else {
            btRun.setEnabled(en);
            btDebug.setEnabled(en);
        }
        btCancel.setEnabled(en);
        btEdit.setEnabled(en);
    }

    private void btUndoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btUndoActionPerformed
        undoManager.undo();
        checkRedoUndoBts();
    }//GEN-LAST:event_btUndoActionPerformed

    private void btRedoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btRedoActionPerformed
        undoManager.redo();
        checkRedoUndoBts();
    }//GEN-LAST:event_btRedoActionPerformed

    /**
     * Runs on a new thread so the interface stays responsive; executes the program as last stored,
     * not the text currently in the editor, using the console's input.
     */
    private void btRunActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btRunActionPerformed
        setMiddledCompileButtonsEnabled(false);
        new Thread(() -> {
            myProg.tryToSave();
            editor.execute(editor.getConsole().getInput());
            setMiddledCompileButtonsEnabled(true);
        }).start();

    }//GEN-LAST:event_btRunActionPerformed

    /**
     * Debug opens only when the program compiles. Failures while opening the debug window are
     * logged and shown in the status line.
     */
    private void btDebugActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btDebugActionPerformed
        setMiddledCompileButtonsEnabled(false);
        new Thread(() -> {
            if (myProg.compile()) {
                try {
                    new RunProgram(editor, myProg, false).setVisible(true);
                } catch (Exception e) {
                    NorrenoLogger.logException(" DEBUG program " + myProg.fileName, e);
                    SwingUtilities.invokeLater(() -> FMessages.status(txtError, "error", Fi18N.get("RUNTIME.undefinedException"), e.getMessage()));
                }
            } else {
                FMessages.dialog("error", EditorI18N.get("CONSOLE.compile.error"));
            }
            setMiddledCompileButtonsEnabled(true);
        }).start();

    }//GEN-LAST:event_btDebugActionPerformed

    /**
     * For a non-pseudocode language a request to edit is turned into false: with ent true and a
     * non-pseudocode language, en is false. inEdit is set before showInEditor so the render picks
     * the editable source, and the flowchart is disabled while editing.
     */
    public final synchronized void setEditMode(boolean ent) {
        final boolean pseudoCode = actualLang instanceof LanguagePseudoCode;
        final boolean en;
        if (!pseudoCode && ent) {
            en = !ent;
        } else {
            en = ent;
        }

        inEdit = en;
        if (editor != null) {
            SwingUtilities.invokeLater(() -> {
                editor.setFlowChartEnabled(!en);
            });
            showInEditor();
        }
        // The translator is built before the compilation below and before auto compilation starts,
        // since both parse with it.
        if (en) {
            LanguageCode langCode = natLang.get(cWsNaturalLanguage.getSelectedIndex());
            naturalTokensTranslator = new NaturalTokensTranslator(
                    langCode.getLanguage(), langCode.getCountry());

            // The auto-suggestor is created once and kept; later switches only change its
            // dictionary.
            if (autoSuggestor == null) {
                autoSuggestor = new AutoSuggestor(txtCode,
                        Color.BLACK,
                        new Color(122, 138, 153),
                        new Color(255, 255, 255),
                        Color.RED,
                        null,
                        Color.BLACK,
                        null,
                        new Color(184, 207, 229),
                        new Color(0, 0, 167),
                        1.0f);
                autoSuggestor.setAutoSugestorEventListener(this);
            }
            autoSuggestor.setDictionary(naturalTokensTranslator);
            if (popup != null) {
                popup.setTranslator(naturalTokensTranslator.getTranslator());
                popup.setEnable(true);
                popup.updateMenu(null, myProg);
                popup.I18N();
            }
            startAutoCompile();
        } else {
            if (popup != null) {
                popup.setEnable(false);
            }
            // Leaving edit mode removes the popup's translator, stops auto compilation and clears
            // error marks.
            popup.clearTranslator();
            stopAutoCompile();
            txtCode.clearError();
            if (autoSuggestor != null) {
                autoSuggestor.setDictionary(null);
                autoSuggestor.hide();
            }
        }
        // Read-only mode shows the language chooser, Save and Open Folder; edit mode shows
        // compile, cancel, undo, redo, run and debug instead.
        btOpenFolder.setVisible(!en);
        cWsLanguage.setVisible(!en);

        // The natural-language chooser and Edit appear only for pseudocode, and only outside edit
        // mode.
        if (pseudoCode) {
            cWsNaturalLanguage.setVisible(!en);
            btEdit.setVisible(!en);
        } else {
            cWsNaturalLanguage.setVisible(false);
            btEdit.setVisible(false);
        }
        btSave.setVisible(!en);
        btSaveNc.setVisible(en);
        btCancel.setVisible(en);
        btUndo.setVisible(en);
        btRedo.setVisible(en);
        txtCode.setEditable(en);
        btRun.setVisible(en);
        btDebug.setVisible(en);
        txtCode.getCaret().setVisible(en);
        // Compiles the just-rendered text at once so the program and the popup menus match it;
        // this is refused silently if the gate is busy.
        if (en && myProg != null) {
            doCompilation(null, true);/*reload program*/
        }
        // The render above wrote the whole text through the document, and discarding the history
        // keeps undo from removing it.
        undoManager.discardAllEdits();
        checkRedoUndoBts();
        repaint();
    }

    private void checkRedoUndoBts() {
        btRedo.setEnabled(undoManager.canRedo());
        btUndo.setEnabled(undoManager.canUndo());
    }

    /**
     * Without errors, and with the caret off the error line, uses the last line with text up to
     * the caret; otherwise starts from the line above the caret, so the memory comes from before
     * the failing line. Both results are shifted down by one.
     */
    public Memory getMemoryLine() {
        if (!withError && txtCode.getErrorLine() != txtCode.getLineNumberCaret()) {
            return myProg.getMemory(txtCode.getLastLineNumberCaretWithText() - 1);
        }
        return myProg.getMemory(txtCode.getLastLineNumberWithText(txtCode.getLineNumberCaret() - 1) - 1);
    }

    @Override
    public void afterShowingPopUp(ExpressionPopup popup) {

    }

    /**
     * Refreshes the menu with the memory of the caret line just before it appears.
     */
    @Override
    public void beforeShowingPopUp(ExpressionPopup popup) {
        this.popup.updateMenu(getMemoryLine(), myProg);
    }

    /**
     * The auto-suggestor exists only after edit mode has been entered once, and this shortcut
     * refreshes its suggestions for the caret line.
     */
    @Override
    public void onCtrlSpace() {
        autoSuggestor.updateWithMemory(getMemoryLine(), myProg);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btCancel;
    private javax.swing.JButton btCopy_rtf;
    private javax.swing.JButton btCopy_txt;
    private javax.swing.JButton btDebug;
    private javax.swing.JButton btEdit;
    private javax.swing.JButton btOpenFolder;
    private javax.swing.JButton btRedo;
    private javax.swing.JButton btRun;
    private javax.swing.JButton btSave;
    private javax.swing.JButton btSaveNc;
    private javax.swing.JButton btUndo;
    private ui.components.ChooserWithSearch cWsLanguage;
    private ui.components.ChooserWithSearch cWsNaturalLanguage;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPnlToolBarHolder;
    private javax.swing.JScrollPane jScrPforToolBar;
    private javax.swing.JScrollPane jScrlPaneCode;
    private javax.swing.JToolBar jToolBar;
    /**
     * Text pane holding the code, with error marks, line queries and paste protection used
     * throughout the panel.
     */
    private ui.components.FTextPane txtCode;
    /**
     * Status line that shows compile and runtime errors, emptied by clearErrorStatus.
     */
    private javax.swing.JLabel txtError;
    // End of variables declaration//GEN-END:variables

    public interface CompilerAdapter {
        void cFinally(boolean safeExecution);
    }
}
