package ui.editor;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import ui.flowchart.console.Console;

/**
 * The console of the editor, with the menu of the programs: a new program
 * and the choice of a program file.
 */
public class ConsoleRun extends JPanel {

    private static final long serialVersionUID = 201901010067L;

    private final Console console = new Console();
    private final JButton btNew = new JButton();
    private final JButton btOpen = new JButton();

    /**
     * @param editor <code>Editor</code> : the window of the editor.
     */
    public ConsoleRun(Editor editor) {
        super(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(btNew);
        toolBar.add(btOpen);
        // If the new program differs from the one shown, showProgram saves the one shown before
        // replacing it.
        btNew.addActionListener(e -> editor.showProgram(editor.flowChartEditor.newProgram(true)));
        btOpen.addActionListener(e -> editor.showProgram(editor.flowChartEditor.selectProgramFromFile(this)));
        add(toolBar, BorderLayout.NORTH);
        add(console, BorderLayout.CENTER);
        // The buttons are created without text; only this call gives them their texts, and it also
        // loads the texts of the console.
        I18N();
    }

    /**
     * This is final because the constructor calls it, and an override would run before a subclass
     * is built.
     */
    public final void I18N() {
        EditorI18N.loadButton(btNew, "CONSOLE_RUN.new");
        EditorI18N.loadButton(btOpen, "CONSOLE_RUN.open");
        console.I18N();
    }

    public Console getConsole() {
        return console;
    }
}
