package Services.GUI;

import flowchart.algorithm.Problem;
import flowchart.utils.UserName;

import java.net.InetAddress;
import java.net.Socket;

import server.RemoteData;

/**
 * Where the services of the server report what they do: the window of the
 * server shows each report in its tabs.
 */
public interface ServerMessages {

    /**
     * A request served (Service Log).
     *
     * @param socket <code>Socket</code> : the connection of the request.
     * @param obj <code>RemoteData</code> : the request, or null.
     * @param status <code>String</code> : the result.
     * @param message <code>String</code> : the text the service left for the
     * log.
     */
    void displayServerMessage(Socket socket, RemoteData obj, String status, String message);

    /**
     * The work of a thread on a program (Program Workers).
     *
     * @param problem <code>Problem</code> : the problem of the program, or
     * null.
     * @param thread <code>Thread</code> : the thread.
     * @param message <code>String</code> : the message.
     */
    void displayServerMessage(Problem problem, Thread thread, String message);

    /**
     * A user and the address it came from (Users).
     *
     * @param ip <code>InetAddress</code> : the address.
     * @param user <code>UserName</code> : the user.
     * @param message <code>String</code> : the message.
     */
    void displayServerMessage(InetAddress ip, UserName user, String message);

    /**
     * An error in a request (Exceptions).
     *
     * @param socket <code>Socket</code> : the connection, or null.
     * @param obj <code>RemoteData</code> : the request, or null.
     * @param message <code>String</code> : what was being done.
     * @param ex <code>Exception</code> : the error.
     */
    void displayException(Socket socket, RemoteData obj, String message, Exception ex);

    /**
     * An error (Exceptions).
     *
     * @param message <code>String</code> : what was being done.
     * @param ex <code>Exception</code> : the error.
     */
    void displayException(String message, Exception ex);

    /**
     * A message of the workers.
     *
     * @param type <code>int</code> : 1 workers, 2 save problems, 3
     * repository, any other the console.
     * @param message <code>String</code> : the message.
     */
    void displayMessage(int type, String message);
}
