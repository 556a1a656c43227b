/*
 * Handles server-side account requests: most request methods read a serialized user from the
 * request's memory file and set remote.logToServer. Depending on whether a stored user file exists
 * under the user's home path, they either save the received user (a local HTML user-info update
 * plus an upload) or load the stored copy. They then append an event row to a per-user log file
 * and may mail the user's file and avatar. The HTML template and the log file name are static
 * state built once at class load. Results come back as "OK"/"ERROR" strings or as localized HTML
 * messages, and bug reports are mailed from a separate thread.
 */
package Services.username.save;

import Services.Config;
import Services.webservice.NorrenoMail;
import Services.webservice.WebServices;

import core.Info;

import flowchart.algorithm.Program;
import flowchart.utils.AlgorithmSystem;
import flowchart.utils.FileUtils;
import flowchart.utils.StringUtils;
import flowchart.utils.Theme;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import i18n.utils.EditorI18N;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.logging.Level;

import server.RemoteData;
import server.Server_FileName;

import ui.NorrenoLogger;
import ui.FProperties;

public class Service_UserName {

    public static String htmlUSER;
    /**
     * Name of the per-user event log that writeLog appends to inside each user's home path.
     */
    public static String USER_DATA_FILE;
    private static final long serialVersionUID = 201611221439L;

    static {
        try {
            htmlUSER = new String(AlgorithmSystem.getResource("wwwServices/mail/html/userName.html"), StandardCharsets.UTF_8);

            // The logo bytes become Base64 text so they can sit inline in the HTML string.
            String norrenoLogo = Base64.getEncoder().encodeToString(AlgorithmSystem.getResource("ui/images/logo.png"));
            htmlUSER = htmlUSER.replace("_LOGO_IMAGE_", norrenoLogo);
            htmlUSER = htmlUSER.replace("_NORRENO_VERSION_", Info.getFullVersion());
            htmlUSER = htmlUSER.replace("_COPYRIGHT_", Info.getCopyright());

        } catch (Exception ex) {
            NorrenoLogger.getLogger().log(Level.SEVERE, null, ex);
        }
        // Assigned after the try block, so it is set even when template loading fails.
        USER_DATA_FILE = "log.txt";
    }

    /**
     * Returns a locked memory file of the resulting user. Only users who opted into sending
     * evaluation get a LOGIN row in column 1. For them the received user is saved when no
     * username.user exists yet, and otherwise replaced by the stored one. The log row goes to
     * remote.user's home, not to the parsed user's.
     */
    public static MemoryFile loginUser(RemoteData remote) {
        MemoryFile file = remote.mem;
        UserName user = FProperties.loadUserFromData(file.getData());
        remote.logToServer = user.norrenoVersion + " " + user.getEmail() + " - " + user.getName() + " - " + user.getFullName();

        if (user.isSendEvaluationToServer()) {
            writeLog(remote.user, "LOGIN", 1, new java.util.Date().getTime() + "");
            String fileNameUser = Server_FileName.getUserHomePath(user.getCode(), user.email) + "username.user";

            // The request's memory file is re-pointed at the user's path so that exists() is
            // evaluated for that path.
            file.setFileName(fileNameUser);
            if (!file.exists()) {
                saveUser(user);
            } else {
                user = FProperties.loadFromFile(fileNameUser);
            }
        }
        MemoryFile fileUser = new MemoryFile(user);
        fileUser.lock();
        return fileUser;
    }

    /**
     * Returns "ERROR" for users not sending evaluation. Otherwise it logs LOGOUT in column 2 and
     * saves the user only when the user's zip file is absent, returning the save result, or "OK"
     * when the zip is already there.
     */
    public static String logOut(RemoteData remote) {
        MemoryFile file = remote.mem;
        UserName user = remote.user;
        try {
            user = FProperties.loadUserFromData(file.getData());
        } catch (Exception e) {
            // If parsing fails, remote.user stays in use for the rest of the method, so logout
            // still proceeds.
            NorrenoLogger.getLogger().log(Level.WARNING, "Logout {0} - {1}", new Object[]{user.getEmail(), user.getFileName()});
        }
        remote.logToServer = user.getEmail() + " - " + user.getFullName();

        if (user.isSendEvaluationToServer()) {
            writeLog(remote.user, "LOGOUT", 2, new java.util.Date().getTime() + "");
            file.setFileName(Server_FileName.getUserHomePath(user.getCode(), user.email) + UserName.getUserFileName(user.getCode(), user.email) + ".zip");
            if (!file.exists()) {
                return saveUser(user);
            }
            return "OK";
        }
        return "ERROR";
    }

    /**
     * An existing users file yields an "already exists" message built from the stored email and
     * name. Otherwise it saves the user, logs CREATE in column 3 and returns the result of mailing
     * the user.
     */
    public static String createNewUser(RemoteData remote) {
        MemoryFile file = remote.mem;
        UserName user = FProperties.loadUserFromData(file.getData());
        remote.logToServer = user.getEmail() + " - " + user.getCode();

        file.setFileName(Server_FileName.getUserHomePath(user.getCode(), user.email) + Config.SERVER_USERS_FILENAME);
        if (file.exists()) {
            user = FProperties.loadUserFromFile(file.getFileName());
            return Theme.messageHtml(EditorI18N.get("REMOTE.user.alreadyExists"), new String[]{user.getEmail(), user.getName()});
        } else {
            // A failed save returns before logging and mailing, so no log row or email exists for
            // a user that was not stored.
            if (!"OK".equals(saveUser(user))) {
                return "ERROR";
            }
            writeLog(remote.user, "CREATE", 3, new java.util.Date().getTime() + "");
            return sendEmail(user);
        }
    }

    /**
     * Returns only the save result; the outcome of the follow-up email is dropped.
     */
    public static String saveUser(RemoteData remote) {
        MemoryFile file = remote.mem;
        UserName user = FProperties.loadUserFromData(file.getData());
        remote.logToServer = user.getCode() + user.getEmail() + " - " + user.getFullName();

        String saved = saveUser(user);
        // Mails the copy read back from disk, not the received object.
        sendUserToEmail(user);
        return saved;
    }

    /**
     * Only IOException becomes "ERROR"; any other exception from these calls propagates to the
     * caller.
     */
    public static String saveUser(UserName user) {
        try {
            HTML_Users.updateUserInfo(user);
            WebServices.sendFile(new MemoryFile(user));
            return "OK";
        } catch (IOException ex) {
            NorrenoLogger.logException("SAVE USER " + user.getEmail(), ex);
            return "ERROR";
        }
    }

    /**
     * Rejects default users and missing files with the same "not exists" message built from the
     * request's code and email.
     */
    public static String getUser(RemoteData remote) {
        String fileName = Server_FileName.getUserHomePath(remote.user.getCode(), remote.user.email) + Config.SERVER_USERS_FILENAME;
        if (FileUtils.fileExists(fileName)) {
            UserName userSaved = FProperties.loadUserFromFile(fileName);
            // the new password goes only in the user mailed to its own e-mail: the kept user is not changed
            userSaved.setHashedPassword(remote.user.getHashedPassword());
            remote.logToServer = userSaved.getEmail() + " - " + userSaved.getFullName();
            if (!userSaved.isDefaultUser()) {
                NorrenoLogger.logUserCommand(Level.INFO, "OK GET USER", userSaved, RemoteData.RECOVER_USERNAME);
                // Reassigned before writeLog so the RECOVER row in column 4 goes to the stored
                // user's home path.
                remote.user = userSaved;
                writeLog(remote.user, "RECOVER", 4, new java.util.Date().getTime() + "");
                return sendEmail(userSaved);
            }
        }
        return Theme.messageHtml(EditorI18N.get("REMOTE.user.notExists"), new String[]{remote.user.getCode() + " - " + remote.user.email});
    }

    /**
     * Sends the stored copy found under the argument's code and email, ignoring the argument's
     * other fields.
     */
    public static String sendUserToEmail(UserName user) {
        String fileName = Server_FileName.getUserHomePath(user.getCode(), user.getEmail()) + Config.SERVER_USERS_FILENAME;
        if (FileUtils.fileExists(fileName)) {
            UserName userSaved = FProperties.loadUserFromFile(fileName);
            return sendEmail(userSaved);
        }
        return Theme.messageHtml(EditorI18N.get("REMOTE.user.notExists"), new String[]{user.getEmail()});
    }

    /**
     * The inner catch turns a mail failure into a localized failure message. The outer catch
     * covers building the attachments and returns the raw exception message instead.
     */
    public static String sendEmail(UserName user) {
        try {
            StringBuilder message = new StringBuilder();
            MemoryFile userFile = new MemoryFile(user);
            userFile.setFileName(user.getFileName());
            MemoryFile userImage = new MemoryFile(user.getAvatar(), "userImage.jpg");
            try {
                String to = user.getEmail();
                String title = user.getName() + " User " + Info.getVersion();
                String body = HTML_Users.getHTMLUserEmail(user);
                // With exactly two files, the mail helper replaces both default attachments, the
                // user file as file1 and the avatar as file2.
                MemoryFile[] files = new MemoryFile[]{userFile, userImage};

                NorrenoMail.sendEmail(to, title, body, files);

                message.append(Theme.messageHtml(EditorI18N.get("REMOTE.email.userSend.success"), new String[]{user.getName() + "- " + user.getFullName(), user.getEmail()}));
                NorrenoLogger.logUserCommand(Level.INFO, "OK RECOVER USER", user, RemoteData.RECOVER_USERNAME);

            } catch (Exception ex) {
                message.append(Theme.messageHtml(EditorI18N.get("REMOTE.email.userSend.fail"), new String[]{user.getEmail(), ex.getLocalizedMessage()}));
                NorrenoLogger.logUserCommand(Level.SEVERE, "ERROR RECOVER USER", user, RemoteData.RECOVER_USERNAME);
            }
            return message.toString();
        } catch (Exception ex) {
            NorrenoLogger.logException("SEND EMAIL", ex);
            return ex.getMessage();
        }
    }

    /**
     * Returns at once; the mail is sent on a new thread, and any failure is only logged, never
     * reported to the caller.
     */
    public static void sendProgramBug(Program prog, UserName user, String bug) {
        new Thread(() -> {
            try {
                MemoryFile progFile = new MemoryFile(prog);
                progFile.setFileName(FileUtils.getFileFromPath(prog.fileName));

                MemoryFile imageFile = new MemoryFile(user.getAvatar(), "user.jpg");
                // A problem image, when present, replaces the avatar as the second attachment.
                if (prog.myProblem != null && prog.myProblem.getImage() != null) {
                    imageFile = new MemoryFile(prog.myProblem.getImage(), "program.jpg");
                }

                String to = "bugreports@mail.example";
                String title = "BUG norreno : " + user.getEmail() + " " + FileUtils.getFileFromPath(prog.fileName);
                String body = bug;

                MemoryFile[] files = new MemoryFile[]{progFile, imageFile};

                NorrenoMail.sendEmail(to, title, body, files);

                NorrenoLogger.logUserCommand(Level.INFO, "REPORT BUG", user, RemoteData.RECOVER_USERNAME);

            } catch (Exception e) {
                NorrenoLogger.logException("REPORT BUG", e);
            }
        }).start();
    }

    /**
     * Builds one row: CRLF, the time right-aligned in 20 chars, the field in 15, then column cells
     * each ";" right-aligned in 15, then data. For example, column 2 puts two 15-char cells of 14
     * spaces plus ";" before the timestamp, so LOGIN, LOGOUT, CREATE and RECOVER land in columns 1
     * to 4.
     */
    public static void writeLog(UserName user, String field, int column, String data) {
        String path = Server_FileName.getUserHomePath(user.getCode(), user.email) + USER_DATA_FILE;
        StringBuilder txt = new StringBuilder(String.format("\r\n%20s ; %15s ,", StringUtils.getNow(), field));
        for (int i = 0; i < column; i++) {
            txt.append(String.format("%15s", ";"));
        }
        txt.append(data);
        try {
            // APPEND without CREATE needs the file to exist; any IOException here, not only a
            // missing file, triggers the retry.
            Files.write(Paths.get(path), txt.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        } catch (IOException e) {
            // file does not exist yet: create it
            try {
                Files.write(Paths.get(path), txt.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException ex) {
                // The row is lost and the caller gets no signal.
                NorrenoLogger.logException(null, ex);
            }
        }
    }
}
