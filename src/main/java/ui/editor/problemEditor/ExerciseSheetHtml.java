package ui.editor.problemEditor;

import Services.Config;
import Services.problems.DataProblemSheetIndex;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.Program;
import flowchart.utils.FileUtils;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import javax.swing.ImageIcon;

import server.ServerTXTdata;

import ui.NorrenoLogger;
import ui.components.FProgressBar;
import ui.editor.evaluate.ProblemInfo;
import ui.utils.StringEscapeUtils;

/**
 * The worksheet of a class: the zip <code>&lt;folder&gt;&lt;CODE&gt;/&lt;ID&gt;.zip</code>
 * that the teacher publishes. It holds the index of the sheet
 * (<code>Config.FILE_DATA_NAME</code>), the exercises (each problem in a
 * program without code, with the image of the sheet) under
 * <code>exercises/ID</code> (also zipped in <code>exercises/ID/ID.zip</code>,
 * which the problem update of the server reads), and the programs with their
 * solution under <code>solutions/ID</code>; with HTML, an index page in each.
 */
public class ExerciseSheetHtml {

    /**
     * Writes the zip of the worksheet.
     *
     * @param parent <code>Component</code> : the component that asked.
     * @param progs <code>Program[]</code> : the programs of the sheet, saved
     * with their problems.
     * @param limitDate <code>Date</code> : the deadline.
     * @param sheetImage <code>BufferedImage</code> : the image of the sheet,
     * or null.
     * @param progress <code>FProgressBar</code> : shows the progress.
     * @param createHtml <code>boolean</code> : also write the index pages.
     */
    public static void generate(Component parent, Program[] progs, Date limitDate, BufferedImage sheetImage,
            FProgressBar progress, boolean createHtml) {
        // Holds everything in the outer zip. The exercises are kept apart until the end because
        // they are also zipped on their own.
        List<MemoryFile> files = new ArrayList<>();
        List<MemoryFile> exercises = new ArrayList<>();
        StringBuilder rows = new StringBuilder();
        // These take the values of the last program that has a problem. If id is still null after
        // the loop, no program had one.
        String id = null;
        String code = null;
        String copyright = "";
        int total = 0;
        int demos = 0;
        double points = 0;
        double dificulty = 0;
        // The progress counts every program, including the ones skipped below.
        progress.setMaximum(progs.length);
        for (int i = 0; i < progs.length; i++) {
            progress.setValue(i + 1);
            Program prog = progs[i];
            // A program without a problem adds nothing to the sheet or to the totals.
            if (prog.myProblem.isEmpty()) {
                continue;
            }
            id = prog.myProblem.problemID;
            code = prog.myProblem.problemCode;
            copyright = prog.myProblem.copyright;
            String name = FileUtils.getFileFromPath(prog.getFileName());
            // The exercise is the problem in a program without code; the solution is the whole
            // program.
            Program exercise = new Program(prog.getUserName());
            exercise.setMain(new AlgorithmGraph(null, exercise, -1));
            exercise.myProblem = prog.myProblem;
            exercises.add(new MemoryFile(exercise.getTokens(), Config.SERVER_EXERCISE_PATH + "/" + id + "/" + name));
            files.add(new MemoryFile(prog.getTokens(), Config.SERVER_SOLUTIONS_PATH + "/" + id + "/" + name));
            total++;
            demos += prog.myProblem.isDemonstration() ? 1 : 0;
            points += prog.myProblem.getMaximumPoints();
            dificulty += prog.myProblem.dificulty;
            // Only the title is HTML-encoded. The difficulty name and the points are written as
            // they are.
            rows.append("<tr><td><a href=\"" + name + "\">" + StringEscapeUtils.encodeHtml(prog.myProblem.title)
                    + "</a></td><td>" + ProblemInfo.getDificultyName(prog.myProblem.dificulty) + "</td><td>"
                    + prog.myProblem.getMaximumPoints() + "</td></tr>\n");
        }
        // With no problem at all, nothing is written.
        if (id == null) {
            return;
        }
        // The exercises are added to the outer zip as loose files and are also packed together in
        // exercises/ID/ID.zip.
        files.addAll(exercises);
        files.add(Zip.zipTo(exercises, Config.SERVER_EXERCISE_PATH + "/" + id + "/" + id + ".zip", false));
        // The folder comes from the path of the first program, even when that program was skipped,
        // and the code of the last problem.
        String folder = FileUtils.getFullPath(progs[0].getFileName()) + code + "/";
        TreeMap<String, String[]> data = new TreeMap<>();
        data.put(id, new DataProblemSheetIndex(new String[]{id, code, total + "", demos + "", points + "",
            dificulty + "", limitDate.getTime() + "", copyright}).toStringArray());
        files.add(new MemoryFile(ServerTXTdata.getDataFromString(data), Config.FILE_DATA_NAME));
        if (sheetImage != null) {
            files.add(new MemoryFile(new ImageIcon(sheetImage), Config.SERVER_EXERCISE_PATH + "/" + id + "/folder.jpg"));
        }
        if (createHtml) {
            // The exercises and the solutions have the same index: the table of the problems.
            String index = page(id, limitDate, rows);
            files.add(new MemoryFile(index, Config.SERVER_EXERCISE_PATH + "/" + id + "/" + Config.SERVER_FILE_INDEX));
            files.add(new MemoryFile(index, Config.SERVER_SOLUTIONS_PATH + "/" + id + "/" + Config.SERVER_FILE_INDEX));
        }
        try {
            Zip.zipTo(files, folder + id + ".zip");
        } catch (Exception ex) {
            NorrenoLogger.logException(folder + id + ".zip", ex);
        }
    }

    private static String page(String id, Date limitDate, StringBuilder rows) {
        // The id is encoded. The deadline shows as empty when it is Long.MAX_VALUE.
        return "<html><head><meta charset=\"UTF-8\"><title>" + StringEscapeUtils.encodeHtml(id) + "</title></head><body>\n"
                + "<h1>" + StringEscapeUtils.encodeHtml(id) + "</h1><p>" + ProblemInfo.formatDate(limitDate.getTime())
                + "</p>\n<table>\n" + rows + "</table></body></html>\n";
    }
}
