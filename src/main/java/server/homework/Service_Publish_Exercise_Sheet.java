/*
 * Publishes an uploaded exercise sheet archive on a background thread. The thread unpacks the
 * archive and reads the sheet's row from the bundled data file, keyed by the archive name. It
 * writes the other entries under the sheet's code directory, then rebuilds the HTML index for the
 * exercises path and for the solutions path. The totals returned by the solutions rebuild become
 * one row of the top-level home index. Both index methods are static synchronized, so index
 * rebuilds run one at a time, each reading, changing and rewriting its index file before writing
 * HTML.
 */
package server.homework;

import Services.Config;
import Services.problems.DataProblemSheetIndex;
import Services.problems.PublishWorksheet;

import core.Info;

import flowchart.utils.AlgorithmSystem;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.RemoteData;
import server.ServerTXTdata;
import server.Server_FileName;
import server.username.HTML_Users;

import ui.NorrenoLogger;
import ui.editor.evaluate.ProblemInfo;

public class Service_Publish_Exercise_Sheet {
    public static String TEMPLATE = null;
    static {
        try {
            // The sheet template is read once when the class loads and is shared by both index
            // methods, which fill its underscore placeholders.
            TEMPLATE = new String(AlgorithmSystem.getResource("Services/html/template_sheet_index.html"), StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
    }
    private static final long serialVersionUID = 201611221439L;

    /**
     * Returns the fixed message as soon as the worker thread starts, before any file is written,
     * so the caller gets the same reply whether or not publishing succeeds.
     */
    public static String publishExerciseSheet(RemoteData exerciseSheet) {
        MemoryFile zipFile = exerciseSheet.mem;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The log text is reset here on the worker thread, after the caller has already
                // been answered.
                exerciseSheet.logToServer = "";
                List<MemoryFile> progs = Zip.unzipToMemoryFile(zipFile);
                String[] data = null;
                for (MemoryFile prog : progs) {
                    if (prog.getFileName().endsWith(Config.FILE_DATA_NAME)) {
                        Map<String, String[]> fileData = ServerTXTdata.loadDataFromByte(prog.getData());
                        NorrenoLogger.getLogger().info(fileData.toString());
                        // The data file maps names to rows, and this sheet's row is the one keyed
                        // by the archive's own file name with surrounding spaces trimmed; only the
                        // first data file found is read.
                        data = fileData.get(zipFile.getFileName().trim());
                        break;
                    }
                }
                DataProblemSheetIndex sheet = data == null ? null : new DataProblemSheetIndex(data);
                // A missing row, or a code or ID that fails the relative-path check, stops
                // publishing before anything is written.
                if (sheet == null || !PublishWorksheet.isRelativeInside(sheet.CODE) || !PublishWorksheet.isRelativeInside(sheet.ID)) {
                    NorrenoLogger.getLogger().info("Invalid worksheet " + zipFile.getFileNameOnly());
                    return;
                }

                // The data file itself is skipped, so only program and resource entries are copied
                // to disk.
                for (MemoryFile prog : progs) {
                    try {
                        if (prog.getFileName().endsWith(Config.FILE_DATA_NAME)) {
                            continue;
                        }
                        Path sheetDir = Paths.get(Config.SERVER_FILES + "/" + sheet.CODE)
                                .toAbsolutePath().normalize();
                        // An entry whose normalized path resolves outside the sheet directory, for
                        // example one climbing out with "..", is skipped rather than saved.
                        Path target = sheetDir.resolve(prog.getFileName()).normalize();
                        if (!target.startsWith(sheetDir)) {
                            continue;
                        }
                        prog.setFileName(Config.SERVER_FILES + "/" + sheet.CODE + "/"
                                + prog.getFileName());
                        // A failed save ends the whole thread, so later entries are not written
                        // and no index is rebuilt.
                        if (!prog.save()) {
                            return;
                        }
                        NorrenoLogger.getLogger().info(prog.getFileName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The exercises index is rebuilt first and its returned totals are discarded; only
                // the totals from the solutions index are passed on to the home index.
                updateDataIndex(sheet, sheet.CODE + "/" + Config.SERVER_EXERCISE_PATH);
                sheet = updateDataIndex(sheet, sheet.CODE + "/" + Config.SERVER_SOLUTIONS_PATH);
                updateHomeDataIndex(sheet);
            }
        }).start();
        return "Exercises Online";
    }

    /**
     * Adds or replaces this sheet's row in the index under path, rewrites every listed sheet's own
     * data file and the path's index.html, and returns the summed totals; on an IOException it
     * returns the sheet unchanged.
     */
    public static synchronized DataProblemSheetIndex updateDataIndex(DataProblemSheetIndex sheet, String path) {

        try {
            String[] data = sheet.toStringArray();
            String pathSheet = Config.SERVER_FILES + "/" + path + "/";

            NorrenoLogger.getLogger().info(pathSheet);
            // Update index of all exercises
            Map<String, String[]> index_data = ServerTXTdata.loadDataFromFile(pathSheet + Config.FILE_DATA_NAME);
            // Rows are keyed by the first field, so republishing a sheet replaces its row instead
            // of adding a second one.
            index_data.put(data[0], data);
            ServerTXTdata.saveDataFromString(index_data, pathSheet + Config.FILE_DATA_NAME);

            // Save all Menu files
            StringBuilder menuHTML = new StringBuilder();
            int totalSheets = 0;
            double totalPoints = 0;
            int totalExercs = 0, totalDemos = 0;
            double totalDificulty = 0;
            for (String[] rowData : index_data.values()) {
                DataProblemSheetIndex index = new DataProblemSheetIndex(rowData);
                String ID = HTML_Users.escapeHtml(rowData[0]);
                // The tiny term keeps a sheet with no non-demo exercises from dividing by zero;
                // for example, difficulty 12 with 5 exercises and 1 demo gives 12 / 4.0000001,
                // printed as 3.00.
                double dificulty = index.totalDificulty / (index.totalExercises - index.totalDemos + 1E-7);
                menuHTML.append("<tr><td><a href=\"" + ID + "/index.html\"><img src=\""
                        + ID + "/folder.jpg\" height=\"50\" width=\"50\" align=\"middle\" >"
                        + ID + " </a></td>"
                        + "\n</td>\n<td align=\"center\">"
                        + index.totalPoints + "</td><td align=\"center\">"
                        + index.totalExercises + "</td><td align=\"center\">"
                        + index.totalDemos + "</td><td align=\"center\">"
                        + String.format("%3.2f", dificulty) + "</td><td align=\"center\">"
                        + ProblemInfo.formatDate(index.limitDate) + "</td><td align=\"center\">"
                        + HTML_Users.escapeHtml(index.copyright) + "</td></tr>\n\n");

                // Each sheet's row is also written to its own data file in the sheet's
                // subdirectory, so every rebuild refreshes all of them, not only the one just
                // published.
                ServerTXTdata.saveDataFromString(index.toStringArray(),
                        pathSheet + index.ID + "/" + Config.FILE_DATA_NAME);

                totalSheets++;
                totalPoints += index.totalPoints;
                totalExercs += index.totalExercises;
                totalDemos += index.totalDemos;
                totalDificulty += index.totalDificulty;
            }

            // The footer row shows the sheet count, the summed points, exercises and demos, the
            // pooled difficulty, the current date and the program version.
            menuHTML.append("<tr><th>" + totalSheets + "</th>"
                    + "\n<th align=\"center\">"
                    + totalPoints + "</th><th align=\"center\">"
                    + totalExercs + "</th><th align=\"center\">"
                    + totalDemos + "</th><th align=\"center\">"
                    + String.format("%3.2f", (totalDificulty / (totalExercs - totalDemos + 1E-4)))
                    + " </th><th align=\"center\">"
                    + ProblemInfo.formatDate(new Date().getTime()) + "</th>"
                    + "<th align=\"center\">"
                    + Info.getVersion() + "</td></tr>\n\n");

            String index = TEMPLATE;
            index = index.replace("_MENU_EXERCISES_", menuHTML.toString());
            index = index.replace("_TOTAL_SHEETS_", totalSheets + "");
            index = index.replace("_TOTAL_POINTS_", totalPoints + "");
            index = index.replace("_TOTAL_EXERCS_", totalExercs + "");
            index = index.replace("_TOTAL_DEMOS_", totalDemos + "");
            index = index.replace("_HOME_", Server_FileName.getWWWHome());
            index = index.replace("_CODE_", HTML_Users.escapeHtml(sheet.CODE));
            Files.write(Paths.get(pathSheet + "index.html"),
                    index.getBytes(StandardCharsets.UTF_8));

            // The result starts from the published sheet's row and then takes the summed totals;
            // its code becomes a label with the sheet count, such as " Fichas 3", and its ID
            // becomes the sheet's course code, which is the key used in the home index.
            DataProblemSheetIndex total = new DataProblemSheetIndex(data);
            total.totalPoints = totalPoints;
            total.totalDemos = totalDemos;
            total.totalExercises = totalExercs;
            total.totalDificulty = totalDificulty;
            total.CODE = " Fichas " + totalSheets;
            total.ID = sheet.CODE;
            return total;
        } catch (IOException ex) {
            NorrenoLogger.logException(null, ex);
            return sheet;
        }
    }

    /**
     * Adds or replaces one course row in the top-level index, keyed by the sheet's ID, and
     * regenerates exercises.html from every row in that index.
     */
    public static synchronized void updateHomeDataIndex(DataProblemSheetIndex sheet) {

        try {
            String[] data = sheet.toStringArray();
            String pathSheet = Config.SERVER_FILES + "/";

            NorrenoLogger.getLogger().info(pathSheet);
            // Update index with all exercises
            Map<String, String[]> index_data = ServerTXTdata.loadDataFromFile(pathSheet + Config.FILE_DATA_NAME);
            index_data.put(sheet.ID, data);
            ServerTXTdata.saveDataFromString(index_data, pathSheet + Config.FILE_DATA_NAME);

            // Update home menu
            StringBuilder menuHTML = new StringBuilder();
            int totalSheets = 0;
            double totalPoints = 0;
            int totalExercs = 0, totalDemos = 0;
            double totalDificulty = 0;
            for (String[] rowData : index_data.values()) {
                DataProblemSheetIndex index = new DataProblemSheetIndex(rowData);
                double dificulty = index.totalDificulty / (index.totalExercises - index.totalDemos + 1E-7);
                String ID = HTML_Users.escapeHtml(index.ID);
                // Each course links to its exercises index in a new tab and shows an image named
                // after the course ID.
                menuHTML.append("<tr><td><a href=\"" + ID + "/"+ Config.SERVER_EXERCISE_PATH+"/index.html\" target=\"_blank\"><img src=\""
                        + "img/"
                        + ID + ".jpg\" height=\"64\" width=\"64\" align=\"middle\" >"
                        + ID + " - "+HTML_Users.escapeHtml(index.CODE) +" </a></td>"
                        + "\n</td>\n<td align=\"center\">"
                        + index.totalPoints + "</td><td align=\"center\">"
                        + index.totalExercises + "</td><td align=\"center\">"
                        + index.totalDemos + "</td><td align=\"center\">"
                        + String.format("%3.2f", dificulty) + "</td><td align=\"center\">"
                        + ProblemInfo.formatDate(index.limitDate) + "</td><td align=\"center\">"
                        + HTML_Users.escapeHtml(index.copyright) + "</td></tr>\n\n");

                totalSheets++;
                totalPoints += index.totalPoints;
                totalExercs += index.totalExercises;
                totalDemos += index.totalDemos;
                totalDificulty += index.totalDificulty;
            }

            // The footer adds the small term 1E-4 to the divisor for the same reason as the rows,
            // so a total with no non-demo exercises still prints a number.
            menuHTML.append("<tr><th>" + totalSheets + "</th>"
                    + "\n<th align=\"center\">"
                    + totalPoints + "</th><th align=\"center\">"
                    + totalExercs + "</th><th align=\"center\">"
                    + totalDemos + "</th><th align=\"center\">"
                    + String.format("%3.2f", (totalDificulty / (totalExercs - totalDemos + 1E-4)))
                    + " </th><th align=\"center\">"
                    + ProblemInfo.formatDate(new Date().getTime()) + "</th>"
                    + "<th align=\"center\">"
                    + Info.getVersion() + "</td></tr>\n\n");

            String index = TEMPLATE;
            index = index.replace("_MENU_EXERCISES_", menuHTML.toString());
            index = index.replace("_TOTAL_SHEETS_", totalSheets + "");
            index = index.replace("_TOTAL_POINTS_", totalPoints + "");
            index = index.replace("_TOTAL_EXERCS_", totalExercs + "");
            index = index.replace("_TOTAL_DEMOS_", totalDemos + "");
            index = index.replace("_HOME_", Server_FileName.getWWWHome());
            // The home page has no single course, so its code placeholder is cleared.
            index = index.replace("_CODE_", "");
            Files.write(Paths.get(pathSheet + "exercises.html"),
                    index.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            NorrenoLogger.logException(null, ex);
        }
    }
}
