package ui.flowchart.dialogs;

import flowchart.algorithm.Program;
import flowchart.utils.UserName;

import i18n.utils.EditorI18N;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Asks for the file of a new program.
 */
public class NewProgramDialog {

    /**
     * The file chosen, with the extension of programs.
     */
    public static String fileName = "";
    /**
     * True when the user cancelled the last dialog.
     */
    public static boolean isCanceled = false;

    /**
     * Shows the dialog and waits for the answer.
     *
     * @param parent <code>Component</code> : the parent of the dialog.
     * @param initialFileName <code>String</code> : the file it starts from.
     * @param user <code>UserName</code> : the author of the program.
     */
    public static void show(Component parent, String initialFileName, UserName user) {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(initialFileName));
        chooser.setDialogTitle(EditorI18N.get("PROGRAM.newProgram.title") + " - " + user.getName());
        chooser.setFileFilter(new FileNameExtensionFilter(Program.EXTENSION, Program.EXTENSION));
        // Any answer other than approve, closing the window included, counts as cancel. A cancel
        // leaves fileName at its previous value.
        isCanceled = chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION;
        if (!isCanceled) {
            fileName = chooser.getSelectedFile().getPath();
            // The extension is appended only when missing, e.g. "prog" becomes "prog." +
            // EXTENSION. The check is case-sensitive.
            if (!fileName.endsWith("." + Program.EXTENSION)) {
                fileName += "." + Program.EXTENSION;
            }
        }
    }
}
