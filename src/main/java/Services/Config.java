package Services;

import core.Info;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Settings of the algorithm server and of the update files.
 * <br>The name, port and files folder of the server are taken from the
 * system properties <code>norreno.server.name</code>,
 * <code>norreno.server.port</code> and <code>norreno.server.files</code>
 * when they are set, and the address of the web services (mail and file
 * repository) from <code>norreno.webservice.url</code>.
 */
public class Config {

    /**
     * Name of the machine of the server.
     */
    public static String SERVER_NAME = System.getProperty("norreno.server.name", "localhost");
    /**
     * Port where the server listens.
     */
    public static int SERVER_PORT = Integer.getInteger("norreno.server.port", 10027);
    /**
     * Folder of the web pages and files of the server, without "/" at the
     * end.
     */
    public static String SERVER_FILES = System.getProperty("norreno.server.files", "wwwroot");
    /**
     * Address of the web services (mail and file repository), without "/"
     * at the end; the paths of the services are added to it.
     */
    public static String WEBSERVICE_URL = System.getProperty("norreno.webservice.url", "http://localhost:8081");

    /**
     * Name of the index files of the data of the server.
     */
    public static final String FILE_DATA_NAME = "data.txt";
    public static final String SERVER_EXERCISE_PATH = "exercises";
    public static final String SERVER_SOLUTIONS_PATH = "solutions";
    public static final String SERVER_FILE_INDEX = "index.html";
    public static final String SERVER_USERS_PATH = "users";
    /**
     * File of the user in its folder of the server.
     */
    public static final String SERVER_USERS_FILENAME = "username.user";

    public static final String FILE_NORRENO_NAME = "Norreno";
    public static final String FILE_UPDATER_NAME = "NorrenoUpdater";
    public static final String FILE_SOURCE_CODE_ALGORITMI = "NorrenoSource";
    public static final String FOLDER_LIBRARY = "lib";
    /**
     * Folders of the updates, inside <code>SERVER_FILES</code>.
     */
    public static final String PATH_UPDATE_APP = "/update/app/";
    /**
     * Like PATH_UPDATE_APP, these start and end with "/", so SERVER_FILES, the path and a file
     * name join with no separator in between.
     */
    public static final String PATH_UPDATE_BACKUP = "/update/backup/";
    public static final String PATH_UPDATE_BINARIES = "/update/binaries/";

    /**
     * Changes the settings of the server.
     *
     * @param name <code>String</code> : name of the machine.
     * @param port <code>int</code> : port.
     * @param files <code>String</code> : folder of the files.
     */
    public static void updateServerConfig(String name, int port, String files) {
        // These are plain static fields, so the new values reach only code that reads them after
        // this call; a value read earlier keeps the old one.
        SERVER_NAME = name;
        SERVER_PORT = port;
        SERVER_FILES = files;
    }

    /**
     * Version of this program, as shown to the user.
     *
     * @return <code>String</code> : the version and its date.
     */
    public static String getTxtVersion() {
        // Info.COMPILATION is shown as it is here; getVersion reads the same text as a date.
        return Info.getVersion() + " (" + Info.COMPILATION + ")";
    }

    /**
     * Version of this program as the time of its compilation in milliseconds,
     * the form in which the server gives its version.
     *
     * @return <code>long</code> : the version.
     */
    public static long getVersion() {
        try {
            // Only a leading "yyyy.MM.dd" is read, and the result is midnight of that day in the
            // machine's default time zone. Two machines in different zones therefore give
            // different numbers for the same compilation.
            return new SimpleDateFormat("yyyy.MM.dd").parse(Info.COMPILATION).getTime();
        } catch (ParseException ex) {
            // If COMPILATION does not start with a date in this form, the version is 0, which is
            // older than any version that parses.
            return 0;
        }
    }
}
