/*
 * Runs the server side of client updates. The static fields hold the current core binary zip, the
 * updater class file and a version stamp, all loaded from the server's update folders.
 * `reloadCore` fills these fields once from the static initializer and again after each
 * `processUpdateCore`, so the request handlers return whatever the last reload stored. Each
 * handler takes the caller's address and a `RemoteData`, reads a `String` from `re.mem`, and
 * writes a summary line to `re.logToServer`. `processUpdateCore` unpacks an uploaded zip of zips
 * and sends each inner archive to a timestamped backup or to the live application folder, chosen
 * by its name prefix.
 */
package Services.core;

import Services.Config;
import Services.logger.NorrenoIpLogger;

import flowchart.utils.StringUtils;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import server.RemoteData;

import ui.NorrenoLogger;
import ui.editor.evaluate.ProblemInfo;

public class Core {

    /**
     * Millisecond timestamp parsed from the `.ver` file by `reloadCore`. It stays 0 only if no
     * reload has ever reached the parse step; a failed later reload keeps the previous value.
     */
    public static long CORE_VERSION = 0;
    public static MemoryFile fileCoreProgramServer = null;
    public static MemoryFile fileUpdaterServer = null;
    public static MemoryFile fileVersionServer = null;
    public static String txtVersion;

    static {
        reloadCore();
    }

    /**
     * Returns the server clock in milliseconds. `re.mem` must hold a `String`, otherwise the cast
     * throws `ClassCastException`.
     */
    public static long getTime(InetAddress host, RemoteData re) {
        long serverDate = new Date().getTime();
        String prob = (String) re.mem.getObject();
        re.logToServer = "time : "
                + RemoteData.simpleTime.format(serverDate) + " " + prob;

        return serverDate;
    }

    public static int ping() {
        return 0;
    }

    /**
     * Appends the caller's address and the current date to the IP log, then returns the version
     * stamp from the last successful parse in `reloadCore`.
     */
    public static long getCoreVersion(InetAddress host, RemoteData re) {
        NorrenoIpLogger.logIp(host.getHostAddress() + " \t"
                + RemoteData.simpleDate.format(new Date()));

        re.logToServer = "ver[" + RemoteData.simpleDate.format(new Date(CORE_VERSION))
                + "] " + (String) re.mem.getObject();

        return CORE_VERSION;
    }

    /**
     * Returns the cached core zip without reading the disk. The field stays null if the first
     * reload failed before assigning it.
     */
    public static MemoryFile getNewNorrenoVersion(InetAddress host, RemoteData re) {
        String info = (String) re.mem.getObject();
        re.logToServer = "new norreno version["
                + txtVersion + " -> "
                + RemoteData.simpleDate.format(new Date(CORE_VERSION))
                + "] " + info;

        return fileCoreProgramServer;
    }

    /**
     * Returns the cached updater class file loaded by `reloadCore`. The log line reuses the core
     * version text, since there is no separate updater version.
     */
    public static MemoryFile getUpdaterNorrenoVersion(InetAddress host, RemoteData re) {
        String info = (String) re.mem.getObject();

        re.logToServer = "norreno upadater["
                + txtVersion + " -> "
                + RemoteData.simpleDate.format(new Date(CORE_VERSION))
                + "] " + info;

        return fileUpdaterServer;
    }

    /**
     * Expects `re.mem` to be a zip whose entries are themselves zips. Any exception returns
     * "ERROR", and files written before the failure stay on disk. `reloadCore` catches its own
     * errors, so "OK" can be returned even when the reload did not load new files.
     */
    public static String processUpdateCore(InetAddress host, RemoteData re) {
        try {
            
            String pathOfServer = Config.SERVER_FILES;
            List<MemoryFile> zipFileList = Zip.unzipFromMemory(re.mem);
            for (MemoryFile zipFile : zipFileList) {

                // Prefix matching is checked for source archives first, so a name that starts with
                // both prefixes is only backed up, never installed.
                if (zipFile.getFileName().startsWith(Config.FILE_SOURCE_CODE_ALGORITMI)) {
                    List<MemoryFile> files = Zip.unzipFromMemory(zipFile);
                    String path = pathOfServer + Config.PATH_UPDATE_BACKUP + StringUtils.getTimeStamp()
                            + Config.FILE_SOURCE_CODE_ALGORITMI
                            + ".zip";
                    Zip.zipTo(files, path);
                    NorrenoLogger.getLogger().log(Level.INFO, "Writing  Source file {0}", path);
                    continue;
                }

                if (zipFile.getFileName().startsWith(Config.FILE_NORRENO_NAME)) {
                    String path = pathOfServer + Config.PATH_UPDATE_APP;
                    List<MemoryFile> files = Zip.unzipFromMemory(zipFile);
                    for (MemoryFile file : files) {
                        // Entries whose normalized path is absolute or climbs above the
                        // application folder are logged and skipped rather than written.
                        if (!isRelativeInside(file.getFileName())) {
                            NorrenoLogger.getLogger().log(Level.INFO, "FILE ERROR {0}", file.getFileName());
                            continue;
                        }
                        // A failed save becomes an `IOException`, which aborts the whole loop and
                        // reaches the catch below.
                        if (!file.save(path + file.getFileName())) {
                            throw new IOException(path + file.getFileName());
                        }
                        NorrenoLogger.getLogger().log(Level.INFO, "Writing file {0}", file.getFileName());
                    }

                    // The unpacked files are rezipped to exactly the path `reloadCore` reads as
                    // the core binary, so the reload below serves the new build.
                    path = pathOfServer + Config.PATH_UPDATE_BINARIES + Config.FILE_NORRENO_NAME + ".zip";
                    Zip.zipTo(files, path);

                    path = pathOfServer + Config.PATH_UPDATE_BACKUP + StringUtils.getTimeStamp()
                            + Config.FILE_NORRENO_NAME
                            + ".zip";
                    Zip.zipTo(files, path);
                    continue;
                }

                // Entries matching neither prefix are only logged.
                NorrenoLogger.getLogger().log(Level.INFO, "FILE ERROR {0}", zipFile.getFileName());
            }
            NorrenoLogger.getLogger().info("RELOAD CORE : ");
            reloadCore();
            NorrenoLogger.getLogger().info(" DONE ! :-)");

        } catch (Exception ex) {
            NorrenoLogger.logException(null, ex);
            re.logToServer = " Version update failed";
            return "ERROR";
        }
        re.logToServer = " Version "
                + ProblemInfo.formatDate(CORE_VERSION) + " upadated";

        return "OK";
    }

    /**
     * Normalizes first, so "a/../b" becomes "b" and is accepted, while "../x", "a/../../x" and
     * "/x" are rejected. A null name or one the platform cannot parse returns false.
     */
    private static boolean isRelativeInside(String name) {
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
     * Loads three files in order: core zip, updater class, version file. `CORE_VERSION` and
     * `txtVersion` change only after all three loads succeed. A failure part way leaves the
     * earlier fields already replaced and the later ones unchanged, and it is logged, never
     * thrown.
     */
    public static void reloadCore() {

        String pathOfServer = Config.SERVER_FILES;
        try {
            String pathOfCore = pathOfServer
                    + Config.PATH_UPDATE_BINARIES + Config.FILE_NORRENO_NAME + ".zip";
            fileCoreProgramServer = new MemoryFile(pathOfCore);
            fileCoreProgramServer.setFilePath("");

            String pathOfUpdater = pathOfServer
                    + Config.PATH_UPDATE_APP
                    + Config.FOLDER_LIBRARY + "/"
                    + Config.FILE_UPDATER_NAME + ".class";
            fileUpdaterServer = new MemoryFile(pathOfUpdater);
            fileUpdaterServer.setFilePath("");

            String pathOfVersion = pathOfServer
                    + Config.PATH_UPDATE_APP
                    + Config.FOLDER_LIBRARY + "/"
                    + Config.FILE_NORRENO_NAME + ".ver";
            fileVersionServer = new MemoryFile(pathOfVersion);
            fileVersionServer.setFilePath("");
            // The version file must contain only decimal digits, read with the platform charset; a
            // trailing newline or space makes `parseLong` throw, which the catch below logs.
            CORE_VERSION = Long.parseLong(new String(fileVersionServer.getData()));
            txtVersion = RemoteData.simpleDate.format(new Date(CORE_VERSION));

        } catch (Throwable ex) {
            NorrenoLogger.getLogger().log(Level.SEVERE, "Reload core", ex);
        }
    }
}
