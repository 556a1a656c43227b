/*
 * Runs as a daemon thread that blocks on a queue of teacher codes and rebuilds that teacher's
 * files for each code it takes. For each code it reads that teacher's user map from the shared map
 * and writes it as text to the teacher's users data file. It then renders a ranked resolutions
 * index page and, from the same sorted list, a hall of fame page, each from an HTML template
 * loaded on first use. All three writes go through saveDataFromFile, which is static synchronized
 * and also holds GamificationHallOfFame.lockFileIndex.
 */
package server.username;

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

import ui.NorrenoLogger;
import ui.editor.evaluate.ProblemInfo;

/**
 * Guarda os dados do index em memoria para manter actualizados 
 * a probabilidade de terem concorrencia de escrita de ficheiro
 */
public class SaveSharedIndex extends Thread {

    /**
     * The constructor replaces both initial values with its arguments, so the queue and map are
     * the ones shared with whoever enqueues codes and fills the map.
     */
    private ArrayBlockingQueue<String> updateFile = new ArrayBlockingQueue<>(100);
    private Map<String, Map<String, String[]>> usersData = new ConcurrentHashMap<>();

    /**
     * Constroi o Thread
     * @param updateFile ArrayQueue com os codigos a actualizar
     * @param usersData Mapa com os dados de todos as codigos de professores em memoria
     */
    public SaveSharedIndex(ArrayBlockingQueue<String> updateFile, Map<String, Map<String, String[]>> usersData) {
        this.updateFile = updateFile;
        this.usersData = usersData;
        // Marked daemon so the JVM can exit while this thread is blocked in take().
        setDaemon(true);
        NorrenoLogger.getLogger().log(Level.INFO, "SaveSharedIndex running");
    }

    @Override
    public void run() {
        // The loop never exits: a failure for one code is logged and the next code is processed,
        // and an interrupt is also only logged before waiting again.
        while (true) {
            try {
                String code = updateFile.take();
                try {
                    // Actualiza dados dos utilizadores deste codigo (professor)
                    Map<String, String[]> data = usersData.get(code);
                    NorrenoLogger.getLogger().log(Level.INFO, "SaveSharedIndex " + code);
                    // For code "T1" this gives SERVER_FILES/T1/SERVER_USERS_PATH/FILE_DATA_NAME,
                    // using the Config values.
                    String path = Config.SERVER_FILES + "/" + code + "/" + Config.SERVER_USERS_PATH + "/" + Config.FILE_DATA_NAME;
                    saveDataFromFile(path, ServerTXTdata.getDataFromString(data).getBytes(StandardCharsets.UTF_8));

                    // Runs after the data file is written and renders from the same map that was
                    // just saved.
                    buildIndexFromTeacher(code, data);
                } catch (Exception ex) {
                    NorrenoLogger.logException("SaveSharedIndex  " + code + " ", ex);
                }
            } catch (InterruptedException ex) {
                NorrenoLogger.logException("SaveSharedIndex Take ", ex);
            }
        }
    }



    // File Template
    public static String TEMPLATE_USER_INDEX = null;

    /**
     * Build index from a Map of Data 
     * @param code Teacher code
     * @param indexData Map of data for all users of this teacher
     * @throws Exception 
     */
    public void buildIndexFromTeacher(String code, Map<String, String[]> indexData) throws Exception {
        // The template is read from the classpath once and cached in a static field, so later
        // calls and other instances reuse it.
        if (TEMPLATE_USER_INDEX == null) {
            TEMPLATE_USER_INDEX = new String(AlgorithmSystem.getResource("server/html/template_Users_Index.html"), StandardCharsets.UTF_8);
        }
        // Monta o meno de indice
        List<DataUserIndex> list = new ArrayList<>();

        // The map keys are dropped; each row is built only from the String[] value.
        for (Map.Entry<String, String[]> entry : indexData.entrySet()) {
            list.add(new DataUserIndex(entry.getValue()));
        }

        //ordenar por pontos de norreno
        Collections.sort(list);

        // Rank is the row position after sorting, starting at 1, so equal scores still get
        // different ranks.
        int pos = 1;
        StringBuilder menu = new StringBuilder();

        for (DataUserIndex index : list) {
            // Only the letters and digits of the email form the image file name.
            String imageUser = "http://" + Config.SERVER_NAME + "/" + code + "/images/" + StringUtils.getAlphaDigits(index.userEmail) + ".jpg";
            String pathUser = "http://" + Config.SERVER_NAME + "/" + code + "/users/" + index.userHome;

            menu.append("\n<tr>");
            menu.append("\n<td  align=\"center\"><a href=\"" + HTML_Users.escapeHtml(pathUser) + "/index.html\">");
            menu.append((pos++) + "º  <img src=\"" + imageUser + "\" height=\"32\" width=\"32\" align=\"middle\"></td>");
            menu.append("\n<td align=\"center\"> <strong> " + String.format("%6.2f ", index.userPoints) + " </strong></td>");
            menu.append("\n<td> <a href=\"" + HTML_Users.escapeHtml(pathUser) + "/index.html\">" + HTML_Users.escapeHtml(index.ID) + "</td>");
            menu.append("\n<td align=\"center\"> <strong> " + (int) (index.userPoints * 100.0 / index.totalPoints) + " % </strong> (" + String.format("%6.2f - %6.2f", index.userPoints, index.totalPoints) + ")</td>");
            menu.append("\n<td align=\"center\"> <strong> " + (int) (index.userExercises * 100.0 / index.totalExercises) + " % </strong> (" + index.userExercises + " - " + index.totalExercises + ")</td>");
            menu.append("\n<td align=\"center\">" + index.totalSheetsSolved + "</td>");
            menu.append("<td align=\"center\"> " + HTML_Users.escapeHtml(index.norrenoVersion) + "</td>");
            menu.append("\n<td align=\"center\"><a href = \"" + HTML_Users.escapeHtml(pathUser) + "/" + Service_UserName.USER_DATA_FILE + "\">" + ProblemInfo.formatDate(index.lastAccess) + "</td>");
            menu.append("\n<tr>\n");
        }

        String htmlUserIndex = TEMPLATE_USER_INDEX;
        // replaceAll treats the placeholder as a regex and the home path as a regex replacement
        // string, whereas the next two lines use replace, which substitutes literally.
        htmlUserIndex = htmlUserIndex.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHome());
        htmlUserIndex = htmlUserIndex.replace("_MENU.USERS_", menu.toString());
        htmlUserIndex = htmlUserIndex.replace("_CODE_", code);

        // guarda o ficheiro com o nome
        String indexFileName = Config.SERVER_FILES + "/" + code + "/USER_RESOLUTIONS/index.html";
        // The page goes under USER_RESOLUTIONS, separate from the hall of fame page written under
        // users.
        saveDataFromFile(indexFileName, htmlUserIndex.getBytes(StandardCharsets.UTF_8));

        // Hall of fame index
        buildIndexHallofFame(code, list);
    }

    // File Template
    public String TEMPLATE_USER_HALL_OF_FAME = null;

    /**
     *
     * @param code Code
     * @param list Lista de utilizadores numa class DataUserIndex
     * @throws Exception Exception
     */
    public void buildIndexHallofFame(String code, List<DataUserIndex> list) throws Exception {
        // Unlike TEMPLATE_USER_INDEX, this cache is an instance field, so each instance loads its
        // own copy once.
        if (TEMPLATE_USER_HALL_OF_FAME == null) {
            TEMPLATE_USER_HALL_OF_FAME = new String(AlgorithmSystem.getResource("server/html/template_Users_HallOfFame.html"), StandardCharsets.UTF_8);
        }

        int pos = 1;
        StringBuilder menu = new StringBuilder();

        for (DataUserIndex index : list) {
            String imageUser = "http://" + Config.SERVER_NAME + "/" + code + "/images/" + StringUtils.getAlphaDigits(index.userEmail) + ".jpg";
            // The displayed name is the ID up to the first hyphen, so "Ana-12" gives "Ana". An ID
            // without a hyphen makes substring throw; run logs this, and the resolutions index has
            // already been saved by then.
            String nameUser = index.ID.substring(0, index.ID.indexOf("-"));
            menu.append("\n<tr>");
            menu.append("\n<td  align=\"center\">");
            menu.append((pos++) + "º  <img src=\"" + imageUser + "\" height=\"32\" width=\"32\" align=\"middle\"></td>");
            menu.append("\n<td align=\"center\"> <strong> " + String.format("%6.2f ", index.userPoints) + " </strong></td>");
            menu.append("\n<td align=\"center\">" + HTML_Users.escapeHtml(nameUser) + "</td>");
            menu.append("<td align=\"center\"> " + HTML_Users.escapeHtml(index.norrenoVersion) + "</td>");
            menu.append("\n<tr>\n");
        }

        String htmlUserIndex = TEMPLATE_USER_HALL_OF_FAME;
        htmlUserIndex = htmlUserIndex.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHome());
        htmlUserIndex = htmlUserIndex.replace("_MENU.USERS_", menu.toString());
        htmlUserIndex = htmlUserIndex.replace("_CODE_", code);

        // guarda o ficheiro com o nome
        String indexFileName = Config.SERVER_FILES + "/" + code + "/users/index.html";
        saveDataFromFile(indexFileName, htmlUserIndex.getBytes(StandardCharsets.UTF_8));
    }

    private static final long serialVersionUID = 2011171618L;

    /**
     * save file to server
     * @param file file
     * @param data data
     */
    static public synchronized void saveDataFromFile(String file, byte[] data) {
        try {
            // The method-level synchronized serializes calls through this class, and lockFileIndex
            // also excludes any other code that takes the same lock.
            GamificationHallOfFame.lockFileIndex.lock();
            File f = new File(file);

            if (!f.exists()) {
                // Parent directories are created only when the target file does not yet exist.
                f.getParentFile().mkdirs();
            }

            // With no open options, Files.write creates the file or truncates it, so each call
            // replaces the whole content.
            Files.write(Paths.get(f.toURI()), data);

        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers such as run cannot tell whether the
            // write succeeded.
            NorrenoLogger.logException("Error saving file " + file + " : ", e);
        } finally {
            GamificationHallOfFame.lockFileIndex.unlock();
        }

    }

}
