package flowchart.utils;

import core.data.exception.FlowchartException;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.FunctionGraph;
import flowchart.algorithm.Program;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import ui.FProperties;
import ui.NorrenoLogger;

/**
 * Names of files and the choice of program files.
 */
public class FileUtils {

    /**
     * Folder of the programs of the user, with a separator at the end.
     */
    public static final String PROGRAMS_PATH = new File(FProperties.PROPERTIES_PATH, "programs").getPath() + File.separator;

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * @param path <code>String</code> : a path.
     * @return <code>String</code> : the name of the file, with its extension.
     */
    public static String getFileFromPath(String path) {
        return new File(path).getName();
    }

    /**
     * @param path <code>String</code> : a path or a name.
     * @return <code>String</code> : the name of the file without folders and
     * extension.
     */
    public static String getFileWithoutExtension(String path) {
        String name = getFileFromPath(path);
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not an extension: ".profile" stays whole, and "a.b.flow" gives
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * @param path <code>String</code> : the path of a file.
     * @return <code>String</code> : its folder, with a separator at the end.
     */
    public static String getFullPath(String path) {
        // The absolute file gives a bare name the working folder as its parent; only a root has no
        // parent, and then "" is returned.
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent == null ? "" : parent.getPath() + File.separator;
    }

    /**
     * Creates the folders of a path.
     *
     * @param path <code>String</code> : the folders.
     * @return <code>boolean</code> : true when they exist.
     */
    public static boolean createPathOfFile(String path) {
        File folder = new File(path);
        // mkdirs returns false when the folder already exists, so isDirectory counts that as
        // success. It is false when a file has the name or creation fails.
        return folder.mkdirs() || folder.isDirectory();
    }

    /**
     * Deletes the files with an extension in the folder of a file.
     *
     * @param path <code>String</code> : a file of the folder.
     * @param extension <code>String</code> : the extension, without dot.
     */
    public static void deleteAllFilesInPath(String path, String extension) {
        // The folder of the path is listed, not the path. Matching ".ext" keeps "myext" from
        // matching "ext". listFiles gives null when the folder is missing or can't be read.
        File[] files = new File(getFullPath(path)).listFiles((dir, name) -> name.endsWith("." + extension));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Lets the user choose a program file.
     *
     * @param parent <code>Component</code> : the parent of the dialog.
     * @param currentFile <code>String</code> : the file the dialog starts
     * at.
     * @return <code>File</code> : the file, or null.
     */
    private static File chooseFile(Component parent, String currentFile) {
        // With no current file the dialog starts in the programs folder.
        JFileChooser chooser = new JFileChooser(currentFile == null || currentFile.isEmpty()
                ? PROGRAMS_PATH : getFullPath(currentFile));
        chooser.setFileFilter(new FileNameExtensionFilter(Program.EXTENSION, Program.EXTENSION));
        // Cancel or closing the dialog gives null.
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * Lets the user choose a program and reads it.
     *
     * @param parent <code>Component</code> : the parent of the dialog.
     * @param currentFile <code>String</code> : the current program.
     * @return <code>Program</code> : the program, or null.
     */
    public static Program chooseProgramFromFile(Component parent, String currentFile) {
        File file = chooseFile(parent, currentFile);
        if (file == null) {
            return null;
        }
        try {
            return Program.loadProgram(file.getPath());
        } catch (Exception ex) {
            NorrenoLogger.logException(file.getPath(), ex);
            return null;
        }
    }

    /**
     * Lets the user choose a program file and takes its first function, or
     * its global memory when it has no function.
     *
     * @param parent <code>Component</code> : the parent of the dialog.
     * @param tmp <code>Program</code> : the program that receives the graph.
     * @return <code>AlgorithmGraph</code> : the graph, or null.
     * @throws FlowchartException if the file is not a program.
     */
    public static AlgorithmGraph LoadFluxogram(Component parent, Program tmp) throws FlowchartException {
        File file = chooseFile(parent, null);
        if (file == null) {
            return null;
        }
        Program program;
        try {
            program = Program.loadProgram(file.getPath());
        } catch (java.io.IOException ex) {
            // A failure to read is reported as an invalid file, with its path.
            throw new FlowchartException("FLOWCHART.invalidFile", file.getPath());
        }
        // Only the first function is taken; the others in the file are ignored.
        if (!program.getFunctions().isEmpty()) {
            FunctionGraph function = program.getFunctions().get(0);
            tmp.addFunction(function);
            return function;
        }
        // Without a global memory, tmp keeps its own and null is returned.
        if (program.getGlobalMem() != null) {
            tmp.setGlobalMemory(program.getGlobalMem());
        }
        return program.getGlobalMem();
    }
}
