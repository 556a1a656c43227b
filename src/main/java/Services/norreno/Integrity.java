package Services.norreno;

import flowchart.algorithm.Program;
import flowchart.utils.ProgramFile;
import flowchart.utils.StringUtils;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import server.RemoteData;

import ui.NorrenoLogger;

public class Integrity {

    public static String logIntegrityError(InetAddress host, RemoteData re) {

        // The reply is returned before logging finishes, so the caller never learns whether the
        // report was stored.
        new Thread(() -> {
            logError(host, re);
        }).start();
        return "Integrity error done!";
    }

    public static void logError(InetAddress host, RemoteData re) {

        try {
            re.mem.unlock();
            String code = new String(re.mem.getData(), StandardCharsets.UTF_8);
            Program prog = ProgramFile.buildFromTokens(code);
            logError("Integrity Violated ", prog);

            // The folder name is the user's email passed through `StringUtils.getAlphaDigits`; the
            // file name is a timestamp prefixed to the uploaded file's name.
            re.mem.saveAs("integrity/" + StringUtils.getAlphaDigits(prog.getUserName().email)
                    + "/" + StringUtils.getTimeStamp() + re.mem.getFileNameOnly());

        } catch (Exception ex) {
            NorrenoLogger.logException("Integrity error", ex);
        }

    }

    /**
     * Writes one SEVERE line: the message, then the problem's user email, full name, problem file,
     * classification percentage and title. `prog.myProblem` and its user must be non-null.
     */
    public static void logError(String message, Program prog) {
        NorrenoLogger.getLogger().log(Level.SEVERE,
                new StringBuilder(message).append(" => ")
                        .append(prog.myProblem.getUser().email).append(" ")
                        .append(prog.myProblem.getUser().getFullName()).append(" ")
                        .append(prog.myProblem.problemFile).append(" ")
                        .append(prog.myProblem.getClassificationPercentage100()).append("% ")
                        .append(prog.myProblem.title).append(System.lineSeparator()).toString());

    }

} // fim classe
