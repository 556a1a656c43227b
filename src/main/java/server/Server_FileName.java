package server;

import Services.Config;

import flowchart.algorithm.Problem;
import flowchart.utils.FileUtils;
import flowchart.utils.StringUtils;
import flowchart.utils.UserName;

/**
 * The folders of the server and their web addresses.
 * <br>The site of a code (of a teacher) is <code>/code/</code>: its
 * worksheets in <code>exercises/ID/</code>, the solutions in
 * <code>solutions/ID/</code> and each user in <code>users/hash/</code>, with
 * the resolutions of the user in <code>users/hash/ID/program/</code>. The
 * "path" methods give folders of the disk (in
 * <code>Config.SERVER_FILES</code>), the others paths of the site or web
 * addresses. Folders end with "/".
 */
public class Server_FileName {

    /**
     * @return <code>String</code> : the web address of the server.
     */
    public static String getWWWHome() {
        // Ends with "/", so the paths added after it start without one.
        return "http://" + Config.SERVER_NAME + "/";
    }

    /**
     * @return <code>String</code> : the web address of the home page.
     */
    public static String getWWWHomeIndex() {
        return getWWWHome() + Config.SERVER_FILE_INDEX;
    }

    /**
     * @param email <code>String</code> : e-mail of a user.
     * @return <code>String</code> : the name of the folder of the user.
     */
    public static String getUserHash(String email) {
        // The folder name is the result of StringUtils.getAlphaDigits for the e-mail, so e-mails
        // with the same result share a folder.
        return StringUtils.getAlphaDigits(email);
    }

    /**
     * @param code <code>String</code> : code of the user.
     * @param email <code>String</code> : e-mail of the user.
     * @return <code>String</code> : the folder of the user in the site.
     */
    public static String getUserHome(String code, String email) {
        // Starts and ends with "/", so it can be added right after Config.SERVER_FILES or the
        // server name. Example: code "c1" gives "/c1/" + SERVER_USERS_PATH + "/" + hash + "/".
        return "/" + code + "/" + Config.SERVER_USERS_PATH + "/" + getUserHash(email) + "/";
    }

    /**
     * @param code <code>String</code> : code of the user.
     * @param email <code>String</code> : e-mail of the user.
     * @return <code>String</code> : the folder of the user in the disk.
     */
    public static String getUserHomePath(String code, String email) {
        // Config.SERVER_FILES is joined with no separator of its own; the leading "/" comes from
        // getUserHome.
        return Config.SERVER_FILES + getUserHome(code, email);
    }

    /**
     * @param user <code>UserName</code> : a user.
     * @return <code>String</code> : the web address of the folder of the
     * user.
     */
    public static String getUserHomeWWW(UserName user) {
        // Same as getWWWHome without its trailing "/", because getUserHome starts with "/". Uses
        // the email field, not a getter.
        return "http://" + Config.SERVER_NAME + getUserHome(user.getCode(), user.email);
    }

    /**
     * @param user <code>UserName</code> : a user.
     * @return <code>String</code> : the web address of the worksheets of the
     * code of the user.
     */
    public static String getWWWExercisesHome(UserName user) {
        return getWWWHome() + user.getCode() + "/" + Config.SERVER_EXERCISE_PATH + "/";
    }

    /**
     * @param code <code>String</code> : a code.
     * @param sheetId <code>String</code> : ID of a worksheet.
     * @return <code>String</code> : the web address of the worksheet.
     */
    public static String getExerciseHomeURL(String code, String sheetId) {
        return getWWWHome() + code + "/" + Config.SERVER_EXERCISE_PATH + "/" + sheetId + "/";
    }

    /**
     * @param code <code>String</code> : a code.
     * @return <code>String</code> : the folder of the users of the code in the
     * disk.
     */
    public static String getUsersListPath(String code) {
        // Adds "/" after SERVER_FILES like the other disk paths, so the result matches
        // getUserHomePath and stays under the same folder.
        return Config.SERVER_FILES + "/" + code + "/" + Config.SERVER_USERS_PATH + "/";
    }

    /**
     * @param p <code>Problem</code> : a problem.
     * @return <code>String</code> : the folder of the worksheets of its code
     * in the disk.
     */
    public static String getExercisesIndexPath(Problem p) {
        return Config.SERVER_FILES + "/" + p.getProblemCode() + "/" + Config.SERVER_EXERCISE_PATH + "/";
    }

    /**
     * @param p <code>Problem</code> : a problem.
     * @return <code>String</code> : the folder of its worksheet in the disk.
     */
    public static String getExerciseHomePath(Problem p) {
        return getExercisesIndexPath(p) + p.problemID + "/";
    }

    /**
     * @param p <code>Problem</code> : a problem.
     * @return <code>String</code> : the folder of the solutions of its
     * worksheet in the disk.
     */
    public static String getExerciseUserSolutionsPath(Problem p) {
        return Config.SERVER_FILES + "/" + p.getProblemCode() + "/" + Config.SERVER_SOLUTIONS_PATH + "/" + p.problemID + "/";
    }

    /**
     * @param p <code>Problem</code> : a problem solved by a user.
     * @return <code>String</code> : the folder of the worksheet in the folder
     * of the user in the disk.
     */
    public static String getExerciseUserIndexPath(Problem p) {
        // The user of the problem gives the code and the e-mail, so a problem without a user
        // cannot give this path.
        return getUserHomePath(p.getUser().getCode(), p.getUser().email) + p.problemID + "/";
    }

    /**
     * @param p <code>Problem</code> : a problem solved by a user.
     * @return <code>String</code> : the folder of the resolution in the site.
     */
    public static String getExerciseResolutionHome(Problem p) {
        // The last folder is the program file name without its extension, one folder per program
        // of the worksheet.
        return getUserHome(p.getUser().getCode(), p.getUser().email) + p.problemID + "/"
                + FileUtils.getFileWithoutExtension(p.problemFile) + "/";
    }

    /**
     * @param p <code>Problem</code> : a problem solved by a user.
     * @return <code>String</code> : the folder of the resolution in the disk.
     */
    public static String getExerciseResolutionHomePath(Problem p) {
        // Same folder as getExerciseResolutionHome, under Config.SERVER_FILES on the disk.
        return Config.SERVER_FILES + getExerciseResolutionHome(p);
    }
}
