/*
 * Runs as a background daemon thread that rebuilds the shared users pages of one code at a time.
 * Producers put a code on the shared queue and keep its records in the shared map. run takes each
 * code, writes that code's records to the users data file, then buildIndexFromTeacher renders a
 * ranked table to USER_RESOLUTIONS/index.html. It passes the sorted list to buildIndexHallofFame,
 * which writes users/index.html. Every file write goes through saveDataFromFile, which holds
 * GamificationHallOfFame.lockFileIndex.
 */
package Services.username.save;

import Services.Config;

import flowchart.utils.AlgorithmSystem;
import flowchart.utils.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import server.ServerTXTdata;
import server.Server_FileName;
import server.username.DataUserIndex;
import server.username.GamificationHallOfFame;

import ui.NorrenoLogger;
import ui.editor.evaluate.ProblemInfo;

/**
 * Thread that update file used to show the exercises worth in a shared index
 * between user and teacher
 */
public class SaveSharedIndex extends Thread {

    /**
     * The constructor replaces both initial values with the queue and map it is given, which are
     * shared with the code that requests updates.
     */
    private ArrayBlockingQueue<String> updateFile = new ArrayBlockingQueue<>(100);
    private Map<String, Map<String, String[]>> usersData = new ConcurrentHashMap<>();

    public SaveSharedIndex(ArrayBlockingQueue<String> updateFile, Map<String, Map<String, String[]>> usersData) {
        this.updateFile = updateFile;
        this.usersData = usersData;
        // As a daemon, this thread does not keep the JVM running once the other threads end.
        this.setDaemon(true);
        NorrenoLogger.getLogger().log(Level.INFO, "SaveSharedIndex running");
    }

    @Override
    public void run() {
        // The outer loop starts taking again after an interruption, so the thread keeps serving
        // the queue until the JVM exits.
        while (true) {
            try {
                while (true) {
                    // Blocks until a code is queued; a code queued several times is processed each
                    // time.
                    String code = updateFile.take();
                    try {

                        // The records are read from the shared map when the code is taken, so the
                        // write reflects the map at that moment, not at enqueue time.
                        Map<String, String[]> data = usersData.get(code);
                        NorrenoLogger.getLogger().log(Level.INFO, "SaveSharedIndex " + code);
                        String path = Config.SERVER_FILES + "/" + code + "/" + Config.SERVER_USERS_PATH + "/" + Config.FILE_DATA_NAME;
                        saveDataFromFile(path, ServerTXTdata.getDataFromString(data).getBytes(StandardCharsets.UTF_8));

                        buildIndexFromTeacher(code, data);
                    } catch (Exception ex) {
                        // A failure for one code is logged and the loop goes on to the next code.
                        NorrenoLogger.logException("SaveSharedIndex  " + code + " ", ex);
                    }
                }
            } catch (InterruptedException ex) {
                NorrenoLogger.logException("SaveSharedIndex Take ", ex);
            }
        }
    }

    public static String TEMPLATE_USER_INDEX = null;

    /**
     * Renders every record of the code as a ranked table row linking to the user's page and data
     * file, writes the page, then builds the hall of fame from the same sorted list.
     */
    public void buildIndexFromTeacher(String code, Map<String, String[]> indexData) throws Exception {
        // Loaded on first use and shared by all instances through the static field.
        if (TEMPLATE_USER_INDEX == null) {
            TEMPLATE_USER_INDEX = new String(AlgorithmSystem.getResource("Services/html/template_Users_Index.html"), StandardCharsets.UTF_8);
        }

        List<DataUserIndex> list = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : indexData.entrySet()) {
            list.add(new DataUserIndex(entry.getValue()));
        }
        // Sorted by DataUserIndex's natural ordering and numbered from 1 in that order.
        Collections.sort(list);
        int pos = 1;

        StringBuilder menu = new StringBuilder();
        for (DataUserIndex index : list) {
            // Same file name that HTML_Users uses for the avatar copy in the code's images folder.
            String imageUser = "http://" + Config.SERVER_NAME + "/" + code + "/images/" + StringUtils.getAlphaDigits(index.userEmail) + ".jpg";
            String pathUser = "http://" + Config.SERVER_NAME + "/" + code + "/users/" + index.userHome;
            menu.append("\n<tr>");
            menu.append("\n<td  align=\"center\"><a href=\"" + escapeHtml(pathUser) + "/index.html\">");
            menu.append((pos++) + "º  <img src=\"" + imageUser + "\" height=\"32\" width=\"32\" align=\"middle\"></td>");
            menu.append("\n<td align=\"center\"> <strong> " + String.format("%6.2f ", index.userPoints) + " </strong></td>");
            menu.append("\n<td> <a href=\"" + escapeHtml(pathUser) + "/index.html\">" + escapeHtml(index.ID) + "</td>");
            menu.append("\n<td align=\"center\"> <strong> " + (int) (index.userPoints * 100.0 / index.totalPoints) + " % </strong> ("
                    + String.format("%6.2f - %6.2f", index.userPoints, index.totalPoints) + ")</td>");
            menu.append("\n<td align=\"center\"> <strong> " + (int) (index.userExercises * 100.0 / index.totalExercises) + " % </strong> ("
                    + index.userExercises + " - " + index.totalExercises + ")</td>");
            menu.append("\n<td align=\"center\">" + index.totalSheetsSolved + "</td>");
            menu.append("<td align=\"center\"> " + escapeHtml(index.norrenoVersion) + "</td>");
            menu.append("\n<td align=\"center\"><a href = \"" + escapeHtml(pathUser) + "/" + Service_UserName.USER_DATA_FILE + "\">"
                    + ProblemInfo.formatDate(index.lastAccess) + "</td>");
            menu.append("\n<tr>\n");
        }

        String htmlUserIndex = TEMPLATE_USER_INDEX;
        htmlUserIndex = htmlUserIndex.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHome());
        htmlUserIndex = htmlUserIndex.replace("_MENU.USERS_", menu.toString());
        htmlUserIndex = htmlUserIndex.replace("_CODE_", code);
        // The teacher's view goes to USER_RESOLUTIONS, apart from the hall of fame written to the
        // users folder.
        String indexFileName = Config.SERVER_FILES + "/" + code + "/USER_RESOLUTIONS/index.html";
        saveDataFromFile(indexFileName, htmlUserIndex.getBytes(StandardCharsets.UTF_8));

        //Update Usérs HallofFame
        buildIndexHallofFame(code, list);
    }

    /**
     * Loaded on first use and kept per instance, unlike the static users index template.
     */
    public String TEMPLATE_USER_HALL_OF_FAME = null;
    private static final long serialVersionUID = 2011171618L;

    public void buildIndexHallofFame(String code, List<DataUserIndex> list) throws Exception {
        if (TEMPLATE_USER_HALL_OF_FAME == null) {
            TEMPLATE_USER_HALL_OF_FAME = new String(AlgorithmSystem.getResource("Services/html/template_Users_HallOfFame.html"), StandardCharsets.UTF_8);
        }

        int pos = 1;

        StringBuilder menu = new StringBuilder();
        for (DataUserIndex index : list) {
            String imageUser = "http://" + Config.SERVER_NAME + "/" + code + "/images/" + StringUtils.getAlphaDigits(index.userEmail) + ".jpg";
            // The ID text before its first '-'; an ID without '-' makes substring throw, and the
            // exception reaches run, which logs it for this code.
            String nameUser = index.ID.substring(0, index.ID.indexOf("-"));
            menu.append("\n<tr>");
            menu.append("\n<td  align=\"center\">");
            menu.append((pos++) + "º  <img src=\"" + imageUser + "\" height=\"32\" width=\"32\" align=\"middle\"></td>");
            menu.append("\n<td align=\"center\"> <strong> " + String.format("%6.2f ", index.userPoints) + " </strong></td>");
            menu.append("\n<td align=\"center\">" + escapeHtml(nameUser) + "</td>");
            menu.append("<td align=\"center\"> " + escapeHtml(index.norrenoVersion) + "</td>");
            menu.append("\n<tr>\n");
        }

        String htmlUserIndex = TEMPLATE_USER_HALL_OF_FAME;
        htmlUserIndex = htmlUserIndex.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHome());
        htmlUserIndex = htmlUserIndex.replace("_MENU.USERS_", menu.toString());
        htmlUserIndex = htmlUserIndex.replace("_CODE_", code);
        String indexFileName = Config.SERVER_FILES + "/" + code + "/users/index.html";
        saveDataFromFile(indexFileName, htmlUserIndex.getBytes(StandardCharsets.UTF_8));

    }

    /**
     * Static synchronized and holding GamificationHallOfFame.lockFileIndex, so these writes do not
     * overlap each other or other code that takes that lock.
     */
    public static synchronized void saveDataFromFile(String file, byte[] data) {
        try {
            GamificationHallOfFame.lockFileIndex.lock();
            File f = new File(file);
            // Parent folders are created only when the file is absent, since an existing file
            // already has them.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
            }
            Files.write(Paths.get(f.toURI()), data);
        } catch (Exception e) {
            // Errors are logged, not thrown, so the caller goes on to the next step even if this
            // write failed.
            NorrenoLogger.logException("Error saving file " + file + " : ", e);
        } finally {
            GamificationHallOfFame.lockFileIndex.unlock();
        }
    }

    /**
     * Replaces &, <, >, " and ' with entities for text placed in HTML, e.g. a<b becomes a&lt;b;
     * null is returned as null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
