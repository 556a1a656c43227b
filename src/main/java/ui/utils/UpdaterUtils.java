package ui.utils;

import Services.Config;

import core.Info;

import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import server.AlgorithmiRemote;

import ui.editor.left.UpdateAlgorithm;

public class UpdaterUtils {

    /**
     * Starts the updater class and exits the application
     *
     * @param silent Silent execution
     */
    public static void runUpdaterClass(boolean silent) {
        // The class path is the working directory, the same place where existsUpdate looks. The
        // process exits right after the launch without waiting for the updater.
        ExecuteCommand.execute("java -cp . " + Config.FILE_UPDATER_NAME + " " + silent);

        System.exit(0);
    }

    /**
     * Check if exists a file containing an update of the algorithmic editor
     *
     * @return true if both the updater class and the core update archive exist
     */
    public static boolean existsUpdate() {

        File fileUpdater = new File(Config.FILE_UPDATER_NAME + ".class");
        File fileCore = new File(Config.FILE_NORRENO_NAME + ".zip");

        // Both names are resolved against the working directory. An update counts only when both
        // files are present.
        return fileCore.exists() && fileUpdater.exists();
    }

    /**
     * Get remote version as long and stores it in a local text file
     *
     * @param username Username
     * @return Remote version as long
     */
    public static long checkVersion(UserName username) {

        long remoteVersion = AlgorithmiRemote.getRemoteVersion(username, Locale.getDefault().getDisplayCountry() + " # " + Info.getSystemInfo());

        try {
            // Writing the version file is best effort. A failure is ignored, and the version is
            // still returned.
            Files.write(Paths.get(Config.FILE_NORRENO_NAME + ".txt"), (remoteVersion + "").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
        }

        return remoteVersion;
    }

    public static void updateNorreno(UserName username) throws Exception {

        long remoteVersion = UpdaterUtils.checkVersion(username);

        // A zero or negative remote version is treated as no answer, so nothing is downloaded.
        if (remoteVersion > 0 && remoteVersion > Config.getVersion()) {

            if (!UpdaterUtils.downloadUpdater(username)) {
                throw new Exception("An error ocuerrd when trying to update");
            }
            if (!UpdaterUtils.downloadNorreno(username)) {
                throw new Exception("An error ocuerrd when trying to update");
            }

            // runUpdaterClass ends the process. If the files are missing after both downloads, the
            // method simply returns.
            if (UpdaterUtils.existsUpdate()) {
                UpdaterUtils.runUpdaterClass(false);
            }
        }
    }

    /**
     * Downloads the updater from the remote site
     */
    public static boolean downloadUpdater(UserName user) {

        MemoryFile resp = AlgorithmiRemote.getUpdater(user, Info.getSystemLanguage());

        if (resp != null) {

            // The data is stored through save and then written again under the response's file
            // name. Only a failure of that second write returns false.
            resp.save();

            try {

                Files.write(Paths.get(resp.getFileName()), resp.getData());

                return true;

            } catch (IOException ex) {
                Logger.getLogger(UpdateAlgorithm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return false;
    }

    /**
     * Runs the updater silently if an update is present
     */
    public static void updateCoreIfExists() {

        if (UpdaterUtils.existsUpdate()) {
            UpdaterUtils.runUpdaterClass(true);
        }
    }

    /**
     * Downloads the updated algorithm editor from the remote site
     */
    public static boolean downloadNorreno(UserName username) {
        MemoryFile core = AlgorithmiRemote.getCoreUpdate(username, Info.getSystemHardwareInfo());

        if (core == null) {
            return false;
        }

        // true means only that a response arrived. Only a null response gives false.
        core.save();

        return true;
    }
}
