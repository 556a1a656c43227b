/*
 * Publishes an uploaded worksheet zip into the server file tree and rebuilds the HTML indexes.
 * `publishExerciseSheet` unpacks the zip and finds the data file row that describes this sheet. It
 * writes the other entries under `SERVER_FILES/CODE`, then updates the exercise and solutions
 * indexes of that code, and finally the home index using the totals returned for solutions. Each
 * index method reads a key-to-row table from its data file, inserts or replaces one row, saves the
 * table and renders every row into `TEMPLATE`. Both index methods are `static synchronized`, so
 * they share the class lock and one publish's read-modify-write of a data file cannot interleave
 * with another's.
 */
package Services.problems;

import Services.Config;

import core.Info;

import flowchart.utils.AlgorithmSystem;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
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

public class PublishWorksheet {

    private static final long serialVersionUID = 201611221439L;
    /**
     * Read once from the classpath. A loading failure is swallowed and leaves this null.
     */
    public static String TEMPLATE = null;

    static {
        try {
            TEMPLATE = new String(
                    AlgorithmSystem.getResource("Services/html/template_sheet_index.html"), 
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns "Invalid worksheet" if the sheet row is missing or has unsafe paths. It returns
     * "ERROR" on the first file that fails to save, and "Exercises Online" otherwise.
     */
    public static String publishExerciseSheet(InetAddress host, RemoteData exerciseSheet) {
        MemoryFile zipFile = exerciseSheet.mem;

        exerciseSheet.logToServer = host.getHostAddress() + "Workshets "
                + zipFile.getFileNameOnly();

        List<MemoryFile> sheetFiles = Zip.unzipToMemoryFile(zipFile);
        String[] data = null;
        // Identificar sheet
        for (MemoryFile file : sheetFiles) {
            // Only the first entry ending with the data file name is used. Its row is looked up by
            // the zip's own file name, trimmed, so a zip renamed after packing finds no row.
            if (file.getFileName().endsWith(Config.FILE_DATA_NAME)) {
                Map<String, String[]> fileData = ServerTXTdata.loadDataFromByte(file.getData());
                NorrenoLogger.getLogger().info(fileData.toString());
                data = fileData.get(zipFile.getFileName().trim());
                break;
            }
        }
        // A malformed row makes the constructor throw, and nothing here catches that.
        DataProblemSheetIndex sheet = data == null ? null : new DataProblemSheetIndex(data);
        // `CODE` becomes a directory and `ID` a subdirectory and map key, so both must stay inside
        // the server folder.
        if (sheet == null || !isRelativeInside(sheet.CODE) || !isRelativeInside(sheet.ID)) {
            NorrenoLogger.getLogger().info("Invalid worksheet " + zipFile.getFileNameOnly());
            return "Invalid worksheet";
        }

        // save files
        for (MemoryFile file : sheetFiles) {
            try {
                // ignall datafiles will be correct generated after;
                if (file.getFileName().endsWith(Config.FILE_DATA_NAME)) {
                    continue;
                }
                if (!isRelativeInside(file.getFileName())) {
                    NorrenoLogger.getLogger().info("Invalid file name " + file.getFileName());
                    continue;
                }

                // Renames the entry in place to its final path, `SERVER_FILES/CODE/<entry name>`.
                file.setFileName(Config.SERVER_FILES + "/"
                        + sheet.CODE + "/" + file.getFileName());
                // A failed save stops the whole publish: files already written stay, and no index
                // is updated. Other exceptions are printed and the loop moves to the next file.
                if (!file.save()) {
                    return "ERROR";
                }
                NorrenoLogger.getLogger().info(file.getFileName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // index or solutions
        updateDataIndex(sheet, sheet.CODE + "/" + Config.SERVER_EXERCISE_PATH);
        sheet = updateDataIndex(sheet, sheet.CODE + "/" + Config.SERVER_SOLUTIONS_PATH);
        updateHomeDataIndex(sheet);

        NorrenoLogger.getLogger().info(
                new StringBuilder().append(zipFile.getFileNameOnly()).append(" published by ").append(host.getHostAddress()).toString());

        return "Exercises Online";
    }

    public static boolean isRelativeInside(String name) {
        if (name == null) {
            return false;
        }
        try {
            Path p = Paths.get(name).normalize();
            return !p.isAbsolute() && p.getRoot() == null && !p.startsWith("..");
        } catch (InvalidPathException ex) {
            return false;
        }
    }

    /**
     * Works under `SERVER_FILES/path`. On `IOException` it returns the incoming sheet unchanged,
     * though writes made before the error remain.
     */
    public static synchronized DataProblemSheetIndex updateDataIndex(DataProblemSheetIndex sheet, final String path) {
        try {
            final String[] data = sheet.toStringArray();
            String pathSheet = Config.SERVER_FILES + "/" + path + "/";
            NorrenoLogger.getLogger().info(pathSheet);
            // read all sheets

            Map<String, String[]> publishedWorkSheetsData = ServerTXTdata.loadDataFromFile(
                    pathSheet + Config.FILE_DATA_NAME);

            // Keyed by ID, so republishing a sheet replaces its row instead of adding another.
            publishedWorkSheetsData.put(data[0], data);
            ServerTXTdata.saveDataFromString(publishedWorkSheetsData,
                    pathSheet + Config.FILE_DATA_NAME);

            StringBuilder menuHTML = new StringBuilder();
            int totalSheets = 0;
            double totalPoints = 0, totalDificulty = 0;
            int totalExercs = 0, totalDemos = 0;
            for (String[] worksheetData : publishedWorkSheetsData.values()) {

                DataProblemSheetIndex workSheet = new DataProblemSheetIndex(worksheetData);
                final String ID = HTML_Users.escapeHtml(worksheetData[0]);
                // Averages difficulty over non-demo exercises. The tiny term avoids dividing by
                // zero: difficulty 12 with 10 exercises and 2 demos gives about 1.50, and
                // difficulty 0 with no non-demo exercises gives 0.00.
                final double dificulty = workSheet.totalDificulty / (workSheet.totalExercises - workSheet.totalDemos + 0.0000001);
                // The ID is HTML-escaped for the link, the folder image and the label, all
                // relative to this index's directory.
                menuHTML.append("<tr><td><a href=\"").append(ID + "/" + "index.html")
                        .append("\"><img src=\"").append(ID + "/" + "folder.jpg")
                        .append("\" height=\"50\" width=\"50\" align=\"middle\" >")
                        .append(ID).append(" </a>")
                        .append("</td>\n</td>\n")
                        .append("<td align=\"center\">")
                        .append(workSheet.totalPoints)
                        .append("</td>").append("<td align=\"center\">")
                        .append(workSheet.totalExercises)
                        .append("</td>").append("<td align=\"center\">")
                        .append(workSheet.totalDemos)
                        .append("</td>").append("<td align=\"center\">")
                        .append(String.format("%3.2f", dificulty))
                        .append("</td>").append("<td align=\"center\">")
                        .append(ProblemInfo.formatDate(workSheet.limitDate))
                        .append("</td>").append("<td align=\"center\">")
                        .append(HTML_Users.escapeHtml(workSheet.copyright))
                        .append("</td></tr>\n\n");

                // Every row's own data file, `<ID>/FILE_DATA_NAME`, is rewritten on each publish,
                // not only the new sheet's.
                ServerTXTdata.saveDataFromString(workSheet.toStringArray(),
                        pathSheet + workSheet.ID + "/" + Config.FILE_DATA_NAME);
                totalSheets++;
                totalPoints += workSheet.totalPoints;
                totalExercs += workSheet.totalExercises;
                totalDemos += workSheet.totalDemos;
                totalDificulty += workSheet.totalDificulty;
            }

            // Footer row with sheet count, summed points, exercises and demos, and average
            // difficulty. It uses a 0.0001 guard instead of the per-row one.
            menuHTML.append("<tr><th>").append(totalSheets)
                    .append("</th>\n")
                    .append("<th align=\"center\">").append(totalPoints).append("</th>")
                    .append("<th align=\"center\">").append(totalExercs).append("</th>")
                    .append("<th align=\"center\">").append(totalDemos).append("</th>")
                    .append("<th align=\"center\">")
                    .append(String.format("%3.2f", totalDificulty / (totalExercs - totalDemos + 0.0001)))
                    .append(" </th>").append("<th align=\"center\">").append(ProblemInfo.formatDate(new Date().getTime()))
                    .append("</th>").append("<th align=\"center\">").append(Info.getVersion())
                    .append("</td></tr>\n\n");

            // If `TEMPLATE` failed to load, this `replace` throws `NullPointerException`, which
            // the `IOException` catch does not handle.
            String index = TEMPLATE;
            index = index.replace("_MENU_EXERCISES_", menuHTML.toString());
            index = index.replace("_TOTAL_SHEETS_", totalSheets + "");
            index = index.replace("_TOTAL_POINTS_", totalPoints + "");
            index = index.replace("_TOTAL_EXERCS_", totalExercs + "");
            index = index.replace("_TOTAL_DEMOS_", totalDemos + "");
            index = index.replace("_HOME_", Server_FileName.getWWWHome());
            index = index.replace("_CODE_", HTML_Users.escapeHtml(sheet.CODE));

            // Overwrites `index.html` in this directory.
            Files.write(Paths.get(pathSheet + "index.html"), index.getBytes(StandardCharsets.UTF_8));
            // return to menu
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
        }

        return sheet;
    }

    /**
     * Same read-insert-render cycle at the server root, keyed by `sheet.ID`. After
     * `publishExerciseSheet`, that ID is the course code. Output goes to `exercises.html`.
     */
    public static synchronized void updateHomeDataIndex(DataProblemSheetIndex sheet) {
        try {

            final String[] data = sheet.toStringArray();
            String pathSheet = Config.SERVER_FILES + "/";
            NorrenoLogger.getLogger().info(pathSheet);
            // read all sheets
            Map<String, String[]> publishedWorksheets = ServerTXTdata.loadDataFromFile(
                    pathSheet + Config.FILE_DATA_NAME);

            publishedWorksheets.put(sheet.ID, data);
            ServerTXTdata.saveDataFromString(publishedWorksheets,
                    pathSheet + Config.FILE_DATA_NAME);

            StringBuilder menuHTML = new StringBuilder();
            int totalSheets = 0;
            double totalPoints = 0;
            int totalExercs = 0, totalDemos = 0;
            double totalDificulty = 0;
            for (String[] worksheet : publishedWorksheets.values()) {
                DataProblemSheetIndex worksheetData = new DataProblemSheetIndex(worksheet);
                final double dificulty = worksheetData.totalDificulty / (worksheetData.totalExercises - worksheetData.totalDemos + 0.0000001);
                // Uses `img/<ID>.jpg` when that file exists under the server root, otherwise the
                // shared exercises image.
                String logoImage = "img/" + worksheetData.ID + ".jpg";
                if(!new File( pathSheet+"/"+logoImage).exists()){
                    logoImage = "img/exercises.png";
                }
                // Each entry opens `<ID>/SERVER_EXERCISE_PATH/index.html` in a new tab. The label
                // is "ID - CODE", for example the code followed by " -  Fichas 2".
                menuHTML.append("<tr><td><a href=\"")
                        .append(HTML_Users.escapeHtml(worksheetData.ID) + "/" + Config.SERVER_EXERCISE_PATH  + "/" +"index.html")
                        .append("\" target=\"_blank\"><img src=\"")
                        .append(HTML_Users.escapeHtml(logoImage))
                        .append("\" height=\"64\" width=\"64\" align=\"middle\" >")
                        .append(HTML_Users.escapeHtml(worksheetData.ID + " - " + worksheetData.CODE)).append(" </a>")
                        .append("</td>\n</td>\n")
                        .append("<td align=\"center\">")
                        .append(worksheetData.totalPoints)
                        .append("</td>").append("<td align=\"center\">")
                        .append(worksheetData.totalExercises)
                        .append("</td>").append("<td align=\"center\">")
                        .append(worksheetData.totalDemos)
                        .append("</td>").append("<td align=\"center\">")
                        .append(String.format("%3.2f", dificulty))
                        .append("</td>").append("<td align=\"center\">")
                        .append(ProblemInfo.formatDate(worksheetData.limitDate))
                        .append("</td>").append("<td align=\"center\">")
                        .append(HTML_Users.escapeHtml(worksheetData.copyright))
                        .append("</td></tr>\n\n");

                totalSheets++;
                totalPoints += worksheetData.totalPoints;
                totalExercs += worksheetData.totalExercises;
                totalDemos += worksheetData.totalDemos;
                totalDificulty += worksheetData.totalDificulty;
            }

            menuHTML.append("<tr><th>").append(totalSheets)
                    .append("</th>\n")
                    .append("<th align=\"center\">").append(totalPoints).append("</th>")
                    .append("<th align=\"center\">").append(totalExercs).append("</th>")
                    .append("<th align=\"center\">").append(totalDemos).append("</th>")
                    .append("<th align=\"center\">")
                    .append(String.format("%3.2f", totalDificulty / (totalExercs - totalDemos + 0.0001)))
                    .append(" </th>").append("<th align=\"center\">").append(ProblemInfo.formatDate(new Date().getTime()))
                    .append("</th>").append("<th align=\"center\">").append(Info.getVersion())
                    .append("</td></tr>\n\n");

            String index = TEMPLATE;
            index = index.replace("_MENU_EXERCISES_", menuHTML.toString());
            index = index.replace("_TOTAL_SHEETS_", totalSheets + "");
            index = index.replace("_TOTAL_POINTS_", totalPoints + "");
            index = index.replace("_TOTAL_EXERCS_", totalExercs + "");
            index = index.replace("_TOTAL_DEMOS_", totalDemos + "");
            index = index.replace("_HOME_", Server_FileName.getWWWHome());
            // The home page belongs to no single code, so the placeholder is blanked.
            index = index.replace("_CODE_", "");

            Files.write(Paths.get(pathSheet + "exercises.html"), index.getBytes(StandardCharsets.UTF_8));

        } catch (IOException ex) {
            NorrenoLogger.logException(null, ex);
        }

    }
}
