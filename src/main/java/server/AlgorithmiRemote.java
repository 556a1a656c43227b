package server;

import Services.Config;

import flowchart.utils.Theme;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import i18n.utils.EditorI18N;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;

import ui.FProperties;
import ui.NorrenoLogger;

/**
 * The editor's side of the algorithm server: each call sends one
 * <code>RemoteData</code> to <code>Config.SERVER_NAME:SERVER_PORT</code> and
 * reads the answer of the service.
 */
public class AlgorithmiRemote {

    /**
     * Time to wait for the answer of the server, in milliseconds.
     */
    public static int TIMEOUT = 60000;

    /**
     * Asks a service of the server.
     *
     * @param service <code>int</code> : the service, a constant of
     * <code>RemoteData</code>.
     * @param user <code>UserName</code> : the user who asks.
     * @param mem <code>MemoryFile</code> : the data of the request, or null.
     * @return <code>Object</code> : the answer of the service.
     * @throws IOException if the server can't be reached or gives no answer.
     * @throws ClassNotFoundException if the answer can't be read.
     */
    public static Object execute(int service, UserName user, MemoryFile mem) throws IOException, ClassNotFoundException {
        // One connection per call; try-with-resources closes the socket after the answer is read
        // or when a step throws.
        try (Socket socket = new Socket(Config.SERVER_NAME, Config.SERVER_PORT)) {
            // The timeout bounds each read of the answer, not the connection; when it runs out the
            // read throws SocketTimeoutException, an IOException. TIMEOUT is read on every call,
            // so a change applies to the next call.
            socket.setSoTimeout(TIMEOUT);
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(new RemoteData(service, user, mem));
            // The request is flushed before the input stream is opened, because opening it blocks
            // until the server sends its stream header.
            out.flush();
            return new ObjectInputStream(socket.getInputStream()).readObject();
        }
    }

    /**
     * Asks a service; a failure is logged.
     *
     * @return <code>Object</code> : the answer, or null when there is none.
     */
    private static Object call(int service, UserName user, MemoryFile mem) {
        try {
            return execute(service, user, mem);
        } catch (IOException | ClassNotFoundException ex) {
            // Any failure becomes null after logging, with the service name and server address,
            // for example "Login host:port".
            NorrenoLogger.logException(RemoteData.getServiceName(service) + " " + Config.SERVER_NAME + ":" + Config.SERVER_PORT, ex);
            return null;
        }
    }

    /**
     * An answer that is a message to the user.
     */
    private static String message(Object answer) {
        // A service that answers null cannot be told apart from no answer; both give the localized
        // "no answer" message.
        if (answer == null) {
            return Theme.messageHtml(EditorI18N.get("REMOTE.server.noAnswer"), new String[]{Config.SERVER_NAME + ":" + Config.SERVER_PORT});
        }
        return answer.toString();
    }

    /**
     * A file with a text written as an object, as the services read it
     * (<code>MemoryFile.getObject</code>).
     *
     * @param text <code>String</code> : the text.
     * @return <code>MemoryFile</code> : the file.
     */
    public static MemoryFile textFile(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The string is read only after try-with-resources closes the object stream, which flushes
        // its buffered data into the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(text);
        } catch (IOException ex) {
            // writing to memory does not fail
        }
        // The bytes hold the serialization stream header followed by the string, so the server
        // reads them back with readObject.
        return new MemoryFile("info", bytes.toByteArray());
    }

    /**
     * Logs a user in the server.
     *
     * @param user <code>UserName</code> : the user.
     * @return <code>UserName</code> : the user kept by the server, or the
     * user given when the server does not answer.
     */
    public static UserName loginUser(UserName user) {
        Object answer = call(RemoteData.LOGIN_USERNAME, user, new MemoryFile(user));
        // Any answer that is not a MemoryFile, null included, falls through and the given user
        // comes back unchanged.
        if (answer instanceof MemoryFile) {
            try {
                MemoryFile file = (MemoryFile) answer;
                // The file must be unlocked before its data can be read; a
                // GeneralSecurityException is logged and the given user is returned.
                file.unlock();
                return FProperties.loadUserFromData(file.getData());
            } catch (GeneralSecurityException ex) {
                NorrenoLogger.logException("Login " + user.getEmail(), ex);
            }
        }
        return user;
    }

    /**
     * Logs a user out of the server.
     *
     * @param user <code>UserName</code> : the user.
     * @return <code>String</code> : the answer of the server.
     */
    public static String logoutUser(UserName user) {
        return message(call(RemoteData.LOGOUT_USERNAME, user, new MemoryFile(user)));
    }

    /**
     * Creates a user in the server, which sends it to the user's e-mail.
     *
     * @param user <code>UserName</code> : the new user.
     * @return <code>String</code> : the answer, as HTML.
     */
    public static String createNewUser(UserName user) {
        return message(call(RemoteData.CREATE_USERNAME, user, new MemoryFile(user)));
    }

    /**
     * Asks the server to send a user to its e-mail, with a new password.
     *
     * @param data <code>String</code> : "email code hash", the hash of the
     * new password (<code>PasswordUtils.getHash</code>).
     * @return <code>String</code> : the answer, as HTML.
     */
    public static String recoverUser(String data) {
        int first = data.indexOf(' ');
        int last = data.lastIndexOf(' ');
        String email = data.substring(0, first);
        UserName user = new UserName(email, email, data.substring(first + 1, last), email, null,
                data.substring(last + 1), "en", "US");
        return message(call(RemoteData.RECOVER_USERNAME, user, null));
    }

    /**
     * Publishes a worksheet in the server.
     *
     * @param file <code>MemoryFile</code> : the zip of the worksheet, named
     * with its ID.
     * @param user <code>UserName</code> : the teacher.
     * @return <code>String</code> : the answer of the server.
     */
    public static String sendExercisesToServer(MemoryFile file, UserName user) {
        return message(call(RemoteData.PUBLISH_WORKSHEET, user, file));
    }

    /**
     * Hands a solution in to the server, which keeps its files in the
     * student's folder.
     *
     * @param homework <code>MemoryFile</code> : the zip of the files of the
     * solution (<code>SaveSolutionHTML.saveProblem</code>), the program first.
     * @param user <code>UserName</code> : the student.
     * @return <code>String</code> : the answer of the server.
     */
    public static String sendHomework(MemoryFile homework, UserName user) {
        return message(call(RemoteData.SEND_HOMEWORK, user, homework));
    }

    /**
     * Asks the server to stop.
     */
    public static void shutdownServer() {
        // The answer is ignored; the request always goes in the name of UserName.TEACHER.
        call(RemoteData.SHUTDOWN, UserName.TEACHER, null);
    }

    /**
     * @param user <code>UserName</code> : the user who asks.
     * @param info <code>String</code> : description of the client, for the
     * log of the server.
     * @return <code>long</code> : the version of the program in the server, 0
     * or less when it is unknown.
     */
    public static long getRemoteVersion(UserName user, String info) {
        Object answer = call(RemoteData.CORE_VERSION, user, textFile(info));
        // -1 covers both a failed call and an answer that is not a Long.
        return answer instanceof Long ? (Long) answer : -1;
    }

    /**
     * @param user <code>UserName</code> : the user who asks.
     * @param info <code>String</code> : description of the client.
     * @return <code>MemoryFile</code> : the updater, or null.
     */
    public static MemoryFile getUpdater(UserName user, String info) {
        Object answer = call(RemoteData.GET_UPDATER, user, textFile(info));
        return answer instanceof MemoryFile ? (MemoryFile) answer : null;
    }

    /**
     * @param user <code>UserName</code> : the user who asks.
     * @param info <code>String</code> : description of the client.
     * @return <code>MemoryFile</code> : the zip of the new version, or null.
     */
    public static MemoryFile getCoreUpdate(UserName user, String info) {
        Object answer = call(RemoteData.GET_NEW_VERSION, user, textFile(info));
        return answer instanceof MemoryFile ? (MemoryFile) answer : null;
    }
}
