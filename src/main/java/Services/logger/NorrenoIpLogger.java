/*
 * Appends one line per caller address to `ipsLog.txt` in the working directory, through a named
 * `java.util.logging` logger whose formatter writes only the message text. `init_logger` must run
 * before anything reaches the file. It also stops records going to parent handlers, so they do not
 * appear on the console. `setFileLoggerEnabled` detaches and reattaches the one shared
 * `FileHandler`.
 */
package Services.logger;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class NorrenoIpLogger {

    // ********************** CONSTANTES  log files **********************
    private static final String LOGGER_F_NAME
            = System.getProperty("user.dir") + File.separator + "ipsLog.txt";
    public static final String LOGGER_NAME = "NORRENO_IP_LOGGER";

    // ****************************** CLASS LOGGER FORMAT *********************************
    protected static class LoggerFormatter extends Formatter {

        public static final String BREAK_LINE = System.getProperty("line.separator");

        public LoggerFormatter() {
            super();
        }

        @Override
        public synchronized String formatMessage(LogRecord lr) {
            return super.formatMessage(lr);
        }

        @Override
        public String format(LogRecord record) {
            // Trimming drops the line separator that `logIp` appends, then adds exactly one, so
            // each record ends up on its own line with no blank lines between.
            return formatMessage(record).trim() + BREAK_LINE;
        }
    }
    // ****************************** END LOGGER FORMAT *********************************

    private static FileHandler FILE_HANDLER;
    protected static final Logger LOGGER
            = Logger.getLogger(LOGGER_NAME);

    private static final long serialVersionUID = 201901232358L;

    private static boolean containsHandler(Handler[] list, Handler h) {
        for (Handler handler : list) {
            if (handler.equals(h)) {
                return true;
            }
        }
        return false;
    }

    public static void init_logger() {
        Logger l = getLogger();
        l.setUseParentHandlers(false);

        try {
            // `true` opens the file in append mode, so earlier entries survive a restart. On
            // failure the handler is set to null, which makes later enable calls do nothing.
            FILE_HANDLER = new FileHandler(LOGGER_F_NAME, true);
            FILE_HANDLER.setFormatter(new LoggerFormatter());
            l.addHandler(FILE_HANDLER);
        } catch (IOException | SecurityException ex) {
            FILE_HANDLER = null;
        }
    }

    private static Logger getLogger() {
        return LOGGER;
    }

    public static void setFileLoggerEnabled(boolean enabled) {
        Logger l = getLogger();

        if (!enabled) {
            l.removeHandler(FILE_HANDLER);
            return;
        }

        if (FILE_HANDLER == null) {
            return;
        }

        // Checking before adding keeps the handler attached at most once per enable call; a second
        // attachment would write every line twice.
        if (!containsHandler(l.getHandlers(), FILE_HANDLER)) {
            l.addHandler(FILE_HANDLER);
        }

    } // end setFileLoggerEnabled

    public static void logIp(String ip) {
        getLogger().log(Level.INFO, ip + System.lineSeparator());
    }

}
