package server;

import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * A request to the algorithm server: the service asked for, the user who
 * asks and the data of the request.
 * <br>The editor writes it (Java serialization) to the socket of the server,
 * and the server answers with the result of the service.
 */
public class RemoteData implements Serializable {

    /**
     * Both sides read and write this class, so they must hold the same serialVersionUID, or
     * reading fails with InvalidClassException.
     */
    private static final long serialVersionUID = 202106010001L;

    /**
     * The service codes are indexes into SERVICE_NAMES; a new code needs its name at the same
     * position there.
     */
    public static final int TIME = 0;
    public static final int PING = 1;
    public static final int CORE_VERSION = 2;
    public static final int GET_UPDATER = 3;
    public static final int GET_NEW_VERSION = 4;
    public static final int UPDATE_CORE = 5;
    public static final int LOGIN_USERNAME = 6;
    public static final int LOGOUT_USERNAME = 7;
    public static final int CREATE_USERNAME = 8;
    public static final int SAVE_USERNAME = 9;
    public static final int RECOVER_USERNAME = 10;
    public static final int PUBLISH_WORKSHEET = 11;
    public static final int SEND_HOMEWORK = 12;
    public static final int UPDATE_PROBLEMS = 13;
    public static final int INTEGRITY_ERROR = 14;
    public static final int SHUTDOWN = 15;

    /**
     * One name per constant, from TIME at 0 to SHUTDOWN at 15.
     */
    private static final String[] SERVICE_NAMES = {"Time", "Ping", "Core version",
        "Get updater", "Get new version", "Update core", "Login", "Logout", "Create user",
        "Save user", "Recover user", "Publish worksheet", "Send homework", "Update problems",
        "Integrity error", "Shutdown"};

    /**
     * Dates and versions in the log of the server.
     */
    public static final SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Times of the day in the log of the server.
     */
    public static final SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * The service asked for, one of the constants of this class.
     */
    public int service;
    /**
     * The user who asks.
     */
    public UserName user;
    /**
     * The data of the request.
     */
    public MemoryFile mem;
    /**
     * Text that the service leaves for the log of the server.
     */
    public String logToServer = "";

    /**
     * @param service <code>int</code> : the service, one of the constants of
     * this class.
     * @param user <code>UserName</code> : the user who asks.
     * @param mem <code>MemoryFile</code> : the data of the request, or null.
     */
    public RemoteData(int service, UserName user, MemoryFile mem) {
        this.service = service;
        this.user = user;
        this.mem = mem;
    }

    /**
     * @param service <code>int</code> : a service.
     * @return <code>String</code> : its name, for the log.
     */
    public static String getServiceName(int service) {
        // A code outside the table gives "Service n" instead of throwing, for example "Service
        // 42".
        if (service < 0 || service >= SERVICE_NAMES.length) {
            return "Service " + service;
        }
        return SERVICE_NAMES[service];
    }
}
