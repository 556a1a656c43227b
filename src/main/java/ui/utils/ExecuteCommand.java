package ui.utils;

import java.io.IOException;

import ui.NorrenoLogger;

/**
 * Starts other programs.
 */
public class ExecuteCommand {

    /**
     * Starts a command in a process of its own and does not wait for it; the
     * process shares the console of the editor, so it goes on when the editor
     * ends. An error is logged.
     *
     * @param commandLine <code>String</code> : the program and its
     * arguments, separated by spaces.
     */
    public static void execute(String commandLine) {
        try {
            // Trimming first keeps split from giving an empty first argument. Each run of spaces
            // or tabs separates two arguments, so no argument can hold a space.
            new ProcessBuilder(commandLine.trim().split("\\s+")).inheritIO().start();
        } catch (IOException ex) {
            NorrenoLogger.logException(commandLine, ex);
        }
    }
}
