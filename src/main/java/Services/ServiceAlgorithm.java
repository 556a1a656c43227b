package Services;

import Services.GUI.ServerMessages;
import Services.core.Core;
import Services.norreno.Integrity;
import Services.problems.PublishWorksheet;
import Services.problems.UserExercises;
import Services.username.User;
import Services.username.save.Service_UserName;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.SwingUtilities;

import server.RemoteData;
import server.homework.Service_Update_Problems;

/**
 * Serves one connection of the algorithm server: reads a
 * <code>RemoteData</code>, calls the service it asks for, writes back the
 * result and reports the request to the window of the server.
 */
public class ServiceAlgorithm extends Thread {

    private final Socket socket;
    private final ServerMessages gui;

    /**
     * @param socket <code>Socket</code> : the connection accepted.
     * @param gui <code>ServerMessages</code> : where the request is reported.
     */
    public ServiceAlgorithm(Socket socket, ServerMessages gui) {
        // The client's address in the thread name tells the threads apart in the program workers
        // tab.
        super("Service " + socket.getInetAddress().getHostAddress());
        this.socket = socket;
        this.gui = gui;
    }

    @Override
    public void run() {
        RemoteData request = null;
        // The socket is closed once the reply is written, and also when anything fails. If reading
        // fails, request stays null and the report carries no request.
        try (Socket s = socket) {
            // Anything that is not a RemoteData fails the cast and is reported as a service error;
            // no reply is sent.
            request = (RemoteData) new ObjectInputStream(s.getInputStream()).readObject();
            // The default user stands for no login, so it is never listed among the users.
            if (request.user != null && !request.user.isDefaultUser()) {
                User.registerUser(s.getInetAddress(), request.user, RemoteData.getServiceName(request.service));
            }
            Object result = execute(s.getInetAddress(), request);
            // The output stream is made only after the request is read. Its header is the first
            // thing the client receives, just before the result.
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(result);
            out.flush();
            // Only a request whose reply was written reaches the log; failures go to the
            // exceptions tab.
            gui.displayServerMessage(s, request, "OK", request.logToServer);
            // The window closes only after the reply is sent, so the client asking for the
            // shutdown still gets "OK".
            if (request.service == RemoteData.SHUTDOWN) {
                shutdown();
            }
        } catch (Exception ex) {
            // The field is used because s is out of scope here; the socket is already closed by
            // this point.
            gui.displayException(socket, request, "Service error", ex);
        }
    }

    /**
     * Calls the service of a request.
     *
     * @param host <code>InetAddress</code> : the address of the client.
     * @param re <code>RemoteData</code> : the request.
     * @return <code>Object</code> : the result of the service.
     * @throws Exception if the service fails.
     */
    private static Object execute(InetAddress host, RemoteData re) throws Exception {
        // An unknown service throws, so the client gets no reply and the connection simply closes.
        switch (re.service) {
            case RemoteData.TIME:
                return Core.getTime(host, re);
            case RemoteData.PING:
                return Core.ping();
            case RemoteData.CORE_VERSION:
                return Core.getCoreVersion(host, re);
            case RemoteData.GET_UPDATER:
                return Core.getUpdaterNorrenoVersion(host, re);
            case RemoteData.GET_NEW_VERSION:
                return Core.getNewNorrenoVersion(host, re);
            case RemoteData.UPDATE_CORE:
                return Core.processUpdateCore(host, re);
            case RemoteData.LOGIN_USERNAME:
                return Service_UserName.loginUser(re);
            case RemoteData.LOGOUT_USERNAME:
                return Service_UserName.logOut(re);
            case RemoteData.CREATE_USERNAME:
                return Service_UserName.createNewUser(re);
            case RemoteData.SAVE_USERNAME:
                return Service_UserName.saveUser(re);
            case RemoteData.RECOVER_USERNAME:
                return Service_UserName.getUser(re);
            case RemoteData.PUBLISH_WORKSHEET:
                return PublishWorksheet.publishExerciseSheet(host, re);
            case RemoteData.SEND_HOMEWORK:
                return UserExercises.processHomework(re);
            case RemoteData.UPDATE_PROBLEMS:
                return Service_Update_Problems.updateProblemSheet(re);
            case RemoteData.INTEGRITY_ERROR:
                return Integrity.logIntegrityError(host, re);
            case RemoteData.SHUTDOWN:
                // The service log shows this text as the message of the request.
                re.logToServer = "shutdown from " + host.getHostAddress();
                return "OK";
            default:
                throw new IllegalArgumentException("Unknown service " + re.service);
        }
    }

    /**
     * Closes the window of the server as its close button does, which saves
     * its logs and ends the program.
     */
    private void shutdown() {
        // With a gui that is not a Window, a SHUTDOWN request is answered but nothing is closed.
        if (gui instanceof Window) {
            Window window = (Window) gui;
            // Swing components may only be touched on the event thread, so the close is queued
            // there.
            SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        }
    }
}
