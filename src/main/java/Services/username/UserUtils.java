package Services.username;

import Services.Config;

import flowchart.utils.UserName;

import server.Server_FileName;

import ui.FProperties;

/**
 * Files of the users in the server.
 */
public class UserUtils {

    /**
     * Saves a user in its folder of the server.
     *
     * @param user <code>UserName</code> : the user.
     */
    public static void saveUserPropertiesInServer(UserName user) {
        // The file name is appended with no separator, so the home path is expected to end with
        // one.
        FProperties.save(user, Server_FileName.getUserHomePath(user.getCode(), user.email) + Config.SERVER_USERS_FILENAME);
    }
}
