package ui;

import flowchart.utils.UserName;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import server.RemoteData;

/**
 * The logger of the application; it also writes to <code>norreno.log</code>
 * in the working folder.
 */
public class NorrenoLogger {

    /**
     * Resolved once, when the class loads, from the working folder at that time.
     */
    private static final String LOGGER_F_NAME
            = System.getProperty("user.dir") + File.separator + "norreno.log";
    public static final String LOGGER_NAME = "NORRENO_LOGGER";

    private static final Logger LOGGER = Logger.getLogger(LOGGER_NAME);

    static {
        try {
            // Appends to the file across runs. Records still also go to the handlers of the parent
            // loggers.
            FileHandler handler = new FileHandler(LOGGER_F_NAME, true);
            handler.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(handler);
        } catch (IOException | SecurityException ex) {
            // Without the file, the logger still works through its parent handlers, and the class
            // still loads.
            LOGGER.log(Level.WARNING, "No log file {0}", LOGGER_F_NAME);
        }
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Logs an exception.
     *
     * @param message <code>String</code> : what was being done, or null.
     * @param ex <code>Exception</code> : the exception.
     */
    public static void logException(String message, Exception ex) {
        LOGGER.log(Level.SEVERE, message, ex);
    }

    /**
     * Logs what a service of the server did for a user.
     *
     * @param level <code>Level</code> : the level.
     * @param message <code>String</code> : what was done.
     * @param user <code>UserName</code> : the user.
     * @param service <code>int</code> : the service, a constant of
     * <code>RemoteData</code>.
     */
    public static void logUserCommand(Level level, String message, UserName user, int service) {
        // The user must not be null; its email and full name fill {1} and {2}.
        LOGGER.log(level, "{0} {1} {2} ({3})", new Object[]{message, user.getEmail(), user.getFullName(),
            RemoteData.getServiceName(service)});
    }
}
