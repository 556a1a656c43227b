/*
 * Builds and writes the server's HTML pages for users: a personal page listing the exercise sheets
 * a user has worked on, an e-mail body, a ranked users index and a hall-of-fame page.
 * updateUserInfo saves the user's properties and avatar images, fills the localized user template
 * and hands it to updateExercises. updateExercises merges the sheet record into the user's data
 * file, renders the sheet table and writes the page, and when a record was passed it forwards the
 * user's totals to GamificationHallOfFame. updateUsersIndex merges a record into a shared index
 * file, renders the ranking and passes the sorted list on to updateUsersHallOfFame. Templates are
 * read once at class load, and the page writes here share lockUsersFile.
 */
package Services.username.save;

import Services.Config;
import Services.username.UserUtils;

import core.Info;

import flowchart.utils.AlgorithmSystem;
import flowchart.utils.StringUtils;
import flowchart.utils.UserName;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

import server.SaveFileWithLock;
import server.ServerTXTdata;
import server.Server_FileName;
import server.username.DataUserIndex;
import server.username.GamificationHallOfFame;

import ui.editor.evaluate.ProblemInfo;

/**
 *  Create Users HTML Page.
 */
public class HTML_Users {

    /**
     * Templates filled by placeholder substitution; each method assigns one to a local variable
     * and replaces placeholders in that copy, and since strings are immutable the template itself
     * stays unchanged for the next call.
     */
    public static String TEMPLATE_USER_EMAIL = null;
    public static String TEMPLATE_USER_INDEX = null;
    public static String TEMPLATE_USER_HALL_OF_FAME = null;
    /**
     * lockUsersFile is taken around the user page write in updateExercises and around the index
     * load and page writes in updateUsersIndex and updateUsersHallOfFame.
     */
    static ReentrantLock lockUsersFile, lockTeacherInfo;
    private static final long serialVersionUID = 201809031815L;

    static {
        // Any exception while reading a template is swallowed, leaving that template and any read
        // after it null; the locks are created after the try, so they exist either way.
        try {
            if (TEMPLATE_USER_EMAIL == null) {
                TEMPLATE_USER_EMAIL = new String(AlgorithmSystem.getResource("Services/html/user/template_User_Email.html"), StandardCharsets.UTF_8);
                TEMPLATE_USER_HALL_OF_FAME = new String(AlgorithmSystem.getResource("Services/html/template_Users_HallOfFame.html"), StandardCharsets.UTF_8);
                TEMPLATE_USER_INDEX = new String(AlgorithmSystem.getResource("Services/html/template_Users_Index.html"), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
        }
        lockUsersFile = new ReentrantLock();
        lockTeacherInfo = new ReentrantLock();
    }

    /**
     * Replaces the five characters special in HTML text and attribute values with entities, e.g.
     * Tom & "Jo" <x> becomes Tom &amp; &quot;Jo&quot; &lt;x&gt;; other characters pass through
     * unchanged and null is returned as null.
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

    /**
     * Load the user page template in the user's language, falling back to English
     *
     * @param user
     * @return
     * @throws IOException
     */
    public static String getTemplate_User(UserName user) throws IOException {
        // Reads <languageCode>_template_user.html; any exception, such as no resource for that
        // language code, falls back to the English template, and a failure of that fallback is not
        // caught here.
        try {
            return new String(AlgorithmSystem.getResource("Services/html/user/" + user.getLanguageCode() + "_template_user.html"), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new String(AlgorithmSystem.getResource("Services/html/user/en_template_user.html"), StandardCharsets.UTF_8);
        }
    }

    /**
     * Update the User index HTML when a file has been saved
     *
     * @param user
     * @throws IOException
     */
    public static void updateUserInfo(UserName user) throws IOException {
        // Passes no sheet record, so updateExercises only rebuilds the user page from the records
        // already stored and returns before the hall-of-fame update.
        updateUserInfo(null, user);
    }

    /**
     * Build the user e-mail HTML from the e-mail template
     *
     * @param user
     * @return
     */
    public static String getHTMLUserEmail(UserName user) {

        // User-supplied fields are HTML-escaped before insertion, while server URLs and config
        // values go in as they are; replaceAll reads its first argument as a regular expression,
        // whereas replace matches it literally.
        String htmlUser = TEMPLATE_USER_EMAIL;
        htmlUser = htmlUser.replaceAll("_USER.HOME.PAGE_", Server_FileName.getUserHomeWWW(user));
        htmlUser = htmlUser.replace("_SIMPLE.NAME_", escapeHtml(user.getName()));
        htmlUser = htmlUser.replace("_FULL.NAME_", escapeHtml(user.getFullName()));
        htmlUser = htmlUser.replace("_CODE_", escapeHtml(user.getCode()));
        htmlUser = htmlUser.replace("_EMAIL_", escapeHtml(user.getEmail()));
        htmlUser = htmlUser.replaceAll("_NORRENO.PAGE_", Server_FileName.getWWWHomeIndex());
        htmlUser = htmlUser.replaceAll("_SERVER.NAME_", "http://" + Config.SERVER_NAME);
        htmlUser = htmlUser.replaceAll("_EXERCISE.LIST_", Server_FileName.getWWWExercisesHome(user));
        htmlUser = htmlUser.replace("_ALGORITHM.VERSION_", escapeHtml(user.norrenoVersion) + " " + Info.getCopyright());

        return htmlUser;
    }

    /**
     * Update the User index HTML when a file has been saved
     *
     * @param dataUsrIndex
     * @param user
     * @throws IOException
     */
    public static void updateUserInfo(DataUserIndex dataUsrIndex, UserName user) throws IOException {
        //Save User Properties File
        String userPath = Server_FileName.getUserHomePath(user.getCode(), user.email);
        // Order matters: the user directory is created before the properties file and folder.jpg
        // are written into it, and the images directory is created before the second avatar copy.
        File userFile = new File(userPath);
        // Second avatar copy, stored per code in an images folder and named from the e-mail passed
        // through StringUtils.getAlphaDigits; SaveSharedIndex builds the same name when linking
        // user images.
        String imageUser = Config.SERVER_FILES + "/" + user.getCode() + "/images/" + StringUtils.getAlphaDigits(user.getEmail()) + ".jpg";
        File fileUserImage = new File(imageUser);
        userFile.mkdirs();
        UserUtils.saveUserPropertiesInServer(user);
        // The avatar's image must be a BufferedImage, otherwise the cast throws ClassCastException
        // before any page is built.
        ImageIO.write((BufferedImage) user.getAvatar().getImage(), "jpg", new File(userPath + "folder.jpg"));
        fileUserImage.getParentFile().mkdirs();
        ImageIO.write((BufferedImage) user.getAvatar().getImage(), "jpg", fileUserImage);
        // If the file is still absent after the first write, the directory creation and the write
        // are tried once more.
        if (!fileUserImage.exists()) {
            fileUserImage.getParentFile().mkdirs();
            ImageIO.write((BufferedImage) user.getAvatar().getImage(), "jpg", fileUserImage);
        }

        // The filled page is not written here; updateExercises inserts the sheet table and totals
        // into it and writes it.
        String htmlUser = getTemplate_User(user);
        htmlUser = htmlUser.replace("_SIMPLE.NAME_", escapeHtml(user.getName()));
        htmlUser = htmlUser.replace("_FULL.NAME_", escapeHtml(user.getFullName()));
        htmlUser = htmlUser.replace("_CODE_", escapeHtml(user.getCode()));
        htmlUser = htmlUser.replace("_EMAIL_", escapeHtml(user.getEmail()));
        htmlUser = htmlUser.replace("_LANGUAGE_", escapeHtml(user.getLanguage()));
        htmlUser = htmlUser.replaceAll("_SERVER_NAME_", "http://" + Config.SERVER_NAME);
        htmlUser = htmlUser.replaceAll("_SERVER_INFO_", Info.getVersion());
        htmlUser = htmlUser.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHomeIndex());
        htmlUser = htmlUser.replace("_EXERCISE.HOME_", Server_FileName.getWWWExercisesHome(user));
        htmlUser = htmlUser.replaceAll("_HOME_", Server_FileName.getWWWHome());
        htmlUser = htmlUser.replaceAll("_USER.HOME_", Server_FileName.getUserHomeWWW(user));
        htmlUser = htmlUser.replaceAll("_EXERCISE.LIST_", Server_FileName.getWWWExercisesHome(user));
        htmlUser = htmlUser.replaceAll("_ALGORITHM.VERSION_", Info.getVersion() + "<br>" + Info.getCopyright());
        updateExercises(dataUsrIndex, user, htmlUser);

    }

    /**
     * Update the user exercises HTML and Global Index (If required)
     *
     * @param data
     * @param user
     * @param htmlUser
     * @throws IOException
     */
    public static void updateExercises(DataUserIndex data, UserName user, String htmlUser) throws IOException {
        // Sums across every stored sheet record; they feed the footer row and, when a record is
        // passed, the hall-of-fame entry.
        double user_points = 0, total_points = 0;
        int user_exercises = 0, total_exercises = 0;
        long last_access = 0;
        int num_sheets = 0;
        StringBuilder listUserSheet = new StringBuilder();
        String userPath = Server_FileName.getUserHomePath(user.getCode(), user.email);

        // The user's existing sheet records, keyed by each record's first field.
        Map<String, String[]> userData = ServerTXTdata.loadDataFromFile(userPath + Config.FILE_DATA_NAME);

        // The new record is stored under its first field, so a record for a sheet already present
        // replaces the old one instead of adding a row; the merged map is saved before rendering.
        if (data != null) {
            String[] dataUsrSheet = data.toStringArray();
            userData.put(dataUsrSheet[0], dataUsrSheet);
        }

        ServerTXTdata.saveDataFromString(userData, userPath + Config.FILE_DATA_NAME);
        num_sheets = 0;
        for (String[] sheet : userData.values()) {
            DataUserIndex values = new DataUserIndex(sheet);

            user_points += values.userPoints;
            total_points += values.totalPoints;
            user_exercises += values.userExercises;
            total_exercises += values.totalExercises;
            num_sheets++;

            // Keeps the latest access time over all sheets for the footer row.
            if (values.lastAccess > last_access) {
                last_access = values.lastAccess;
            }
            String imageSheet = Server_FileName.getExerciseHomeURL(values.ID, values.userHome) + "folder.jpg";
            listUserSheet.append("\n<tr>");
            listUserSheet.append("\n<td> <a href = \"" + escapeHtml(values.userHome) + "/index.html\"><img src=\""
                    + escapeHtml(imageSheet) + "\" height=\"42\" width=\"42\" align=\"middle\">"
                    + escapeHtml(values.ID) + " - " + escapeHtml(values.userHome) + "</a></td>");
            // Percentages are truncated by the int cast: 7.5 of 10 points gives 75, and 2 of 3
            // exercises gives 66. A zero total makes the quotient NaN or infinite, which the cast
            // turns into 0 or Integer.MAX_VALUE.
            listUserSheet.append("\n<td align=\"center\">" + (int) (values.userPoints * 100.0 / values.totalPoints) + " % </td>");
            listUserSheet.append("\n<td align=\"center\">" + String.format("%6.2f - %6.2f", values.userPoints, values.totalPoints) + "</td>");
            listUserSheet.append("\n<td align=\"center\">" + (int) (values.userExercises * 100.0 / values.totalExercises) + " % </td>");
            listUserSheet.append("\n<td align=\"center\">" + values.userExercises + " - " + values.totalExercises + "</td>");
            listUserSheet.append("<td align=\"center\">" + ProblemInfo.formatDate(values.lastAccess) + "</td>");
            listUserSheet.append("\n</tr>\n");
        }
        // Footer row: the number of sheets and the summed totals, with the same percentage
        // formulas as the rows above.
        listUserSheet.append("\n<tr>");
        listUserSheet.append("\n<th>" + num_sheets + " </th>");
        listUserSheet.append("\n<th>" + (int) (user_points * 100.0 / total_points) + " % </th>");
        listUserSheet.append("\n<th>" + String.format("%6.2f - %6.2f", user_points, total_points) + "</td>");
        listUserSheet.append("\n<th>" + (int) (user_exercises * 100.0 / total_exercises) + " % </th>");
        listUserSheet.append("\n<th>" + user_exercises + " - " + total_exercises + "</th>");
        listUserSheet.append("<th>" + ProblemInfo.formatDate(last_access) + "</th>");
        listUserSheet.append("\n</tr>\n");

        //Update User Index
        htmlUser = htmlUser.replace("_MENU.EXERCISES_", listUserSheet.toString());
        // These placeholders include their leading space, which is removed along with them.
        htmlUser = htmlUser.replace(" _TOTAL.SHEETS_", num_sheets + "");
        htmlUser = htmlUser.replace(" _TOTAL.POINTS_", user_points + "");
        htmlUser = htmlUser.replace(" _TOTAL.EXERCS_", total_exercises + "");

        // Written before the early return, so both updateUserInfo overloads refresh the user page.
        SaveFileWithLock.writeFile(userPath + Config.SERVER_FILE_INDEX, htmlUser.getBytes(StandardCharsets.UTF_8), lockUsersFile);
        if (data == null) {
            return;
        }

        // Update Server Users Index
        DataUserIndex dt = new DataUserIndex(
                Server_FileName.getUserHash(user.email),
                user.getName() + " - " + user.getFullName() + "(" + user.email + ")",
                user_points, total_points, user_exercises, total_exercises, num_sheets,
                user.getNorrenoVersion(), user.getEmail());

        // Packs the user's totals and sheet count into a DataUserIndex whose first argument is the
        // user's hash, and passes it with the user to GamificationHallOfFame.update.
        GamificationHallOfFame.update(dt, user);

    }

    /**
     * Update Global Users Index
     *
     * @param user
     * @param data
     */
    public synchronized static void updateUsersIndex(UserName user, DataUserIndex data) throws IOException {
        // Declared synchronized on the class, so two calls cannot interleave their load, merge and
        // save; the lock also keeps the load apart from the page writes that use lockUsersFile.
        String usersIndexPath = Server_FileName.getUsersListPath(user.getCode());
        String[] dataUsrSheet = data.toStringArray();
        Map<String, String[]> indexData;

        try {
            lockUsersFile.lock();
            indexData = ServerTXTdata.loadDataFromFile(usersIndexPath + Config.FILE_DATA_NAME);
        } finally {
            lockUsersFile.unlock();
        }
        // Replaces any entry with the same first field, so each key appears once in the ranking;
        // the save runs outside the lock.
        indexData.put(dataUsrSheet[0], dataUsrSheet);
        ServerTXTdata.saveDataFromString(indexData, usersIndexPath + Config.FILE_DATA_NAME);

        StringBuilder menu = new StringBuilder();
        List<DataUserIndex> list = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : indexData.entrySet()) {
            list.add(new DataUserIndex(entry.getValue()));
        }
        // Sorted by DataUserIndex's natural ordering; pos numbers the rows 1, 2, 3 in that order,
        // and the same sorted list feeds the hall-of-fame page.
        Collections.sort(list);
        int pos = 1;
        for (DataUserIndex index : list) {
            menu.append("\n<tr>");
            menu.append("\n<td  align=\"center\"><a href=\"" + escapeHtml(index.userHome) + "/index.html\">");
            menu.append((pos++) + "º  <img src=\"" + escapeHtml(index.userHome) + "/folder.jpg\" height=\"32\" width=\"32\" align=\"middle\"></td>");
            menu.append("\n<td align=\"center\"> <strong> " + String.format("%6.2f ", index.userPoints) + " </strong></td>");
            menu.append("\n<td> <a href=\"" + escapeHtml(index.userHome) + "/index.html\">" + escapeHtml(index.ID) + "</td>");
            menu.append("\n<td align=\"center\"> <strong> " + (int) (index.userPoints * 100.0 / index.totalPoints) + " % </strong> ("
                    + String.format("%6.2f - %6.2f", index.userPoints, index.totalPoints) + ")</td>");
            menu.append("\n<td align=\"center\"> <strong> " + (int) (index.userExercises * 100.0 / index.totalExercises) + " % </strong> ("
                    + index.userExercises + " - " + index.totalExercises + ")</td>");
            menu.append("\n<td align=\"center\">" + index.totalSheetsSolved + "</td>");
            menu.append("<td align=\"center\"> " + escapeHtml(index.norrenoVersion) + "</td>");
            // The last-access date links to the user's data file, named by
            // Service_UserName.USER_DATA_FILE.
            menu.append("\n<td align=\"center\"><a href = \"" + escapeHtml(index.userHome) + "/" + Service_UserName.USER_DATA_FILE + "\">"
                    + ProblemInfo.formatDate(index.lastAccess) + "</td>");
            menu.append("\n<tr>\n");
        }

        String htmlUserIndex = TEMPLATE_USER_INDEX;
        htmlUserIndex = htmlUserIndex.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHome());
        htmlUserIndex = htmlUserIndex.replace("_MENU.USERS_", menu.toString());
        htmlUserIndex = htmlUserIndex.replace("_CODE_", user.getCode());
        try {
            lockUsersFile.lock();
            // Written next to the data file under the index file name with ____ in front of it.
            Files.write(Paths.get(usersIndexPath + "____" + Config.SERVER_FILE_INDEX), htmlUserIndex.getBytes(StandardCharsets.UTF_8));
        } finally {
            lockUsersFile.unlock();
        }

        //Update Usérs HallofFame
        updateUsersHallOfFame(user, list);
    }

    /**
     * Update Users Hall of Fame (Global Users Index)
     *
     * @param user
     * @param list
     */
    public synchronized static void updateUsersHallOfFame(UserName user, List<DataUserIndex> list) throws IOException {
        // The hall of fame goes to the users folder of this user's code, a different file from the
        // ____-prefixed index.
        String usersIndexPath = Config.SERVER_FILES + "/" + user.getCode() + "/" + Config.SERVER_USERS_PATH + "/";

        StringBuilder menu = new StringBuilder();
        int pos = 1;
        for (DataUserIndex index : list) {
            menu.append("\n<tr>");
            menu.append("\n<td  align=\"center\">" + (pos++) + "</td>");
            menu.append("\n<td align=\"center\"> <strong> " + String.format("%6.2f ", index.userPoints) + " </strong></td>");
            // Shows the ID text before its first '-', e.g. "Ann - Ann Lee" gives "Ann "; an ID
            // without '-' makes indexOf return -1 and substring throw
            // StringIndexOutOfBoundsException.
            menu.append("\n<td  align=\"center\"> " + escapeHtml(index.ID.substring(0, index.ID.indexOf("-"))) + "</td>");
            menu.append("<td align=\"center\"> " + escapeHtml(index.norrenoVersion) + "</td>");
            menu.append("\n<tr>\n");
        }

        String htmlUserIndex = TEMPLATE_USER_HALL_OF_FAME;
        htmlUserIndex = htmlUserIndex.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHome());
        htmlUserIndex = htmlUserIndex.replace("_MENU.USERS_", menu.toString());
        htmlUserIndex = htmlUserIndex.replace("_CODE_", user.getCode());
        try {
            lockUsersFile.lock();
            Files.write(Paths.get(usersIndexPath + Config.SERVER_FILE_INDEX), htmlUserIndex.getBytes(StandardCharsets.UTF_8));
        } finally {
            lockUsersFile.unlock();
        }

    }

}
