package Services.username;

import Services.GUI.ServerMessages;

import flowchart.utils.UserName;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ui.NorrenoLogger;

/**
 * The users of the server and the addresses they come from.
 */
public class User {

    /**
     * File where <code>saveIPS</code> adds the addresses of the users.
     */
    public static final String FILE_IPS = "ips_users.csv";
    /**
     * Where the users are shown.
     */
    public static ServerMessages gui;
    /**
     * Addresses of each user ("code;email").
     */
    private static final Map<String, Set<String>> ips = new ConcurrentHashMap<>();

    /**
     * Keeps the address of a user and shows the user.
     *
     * @param ip <code>InetAddress</code> : the address of the request.
     * @param user <code>UserName</code> : the user.
     * @param message <code>String</code> : what the user asked.
     */
    public static void registerUser(InetAddress ip, UserName user, String message) {
        // Service threads register users at the same time, so both the map and the sets are
        // concurrent. An address already in the set for this user is kept only once.
        ips.computeIfAbsent(user.getCode() + ";" + user.getEmail(), k -> ConcurrentHashMap.newKeySet())
                .add(ip.getHostAddress());
        // gui must be set before the first request from a user who is logged in; otherwise this
        // throws.
        gui.displayServerMessage(ip, user, message);
    }

    /**
     * Adds the users and their addresses to <code>FILE_IPS</code>, one line
     * for each user: code;email;address;...
     */
    public static void saveIPS() {
        StringBuilder txt = new StringBuilder();
        // Each line is code;email;address1;address2... The order of the users and of the addresses
        // is not fixed.
        ips.forEach((user, set) -> txt.append(user).append(';').append(String.join(";", set)).append('\n'));
        try {
            // The file is appended to and the map is never cleared, so each call writes every user
            // again.
            Files.write(Paths.get(FILE_IPS), txt.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            // A write failure is only logged; the caller is not told.
            NorrenoLogger.logException(FILE_IPS, ex);
        }
    }
}
