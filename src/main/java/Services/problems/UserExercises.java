package Services.problems;

import Services.GUI.ServerMessages;
import Services.problems.repository.HTML_User_Exercise;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import server.RemoteData;

/**
 * The workers that save the homework sent to the server, one homework at a
 * time each. Each homework is shown in the workers tab when a worker takes
 * it, and in the program workers tab with its result.
 */
public class UserExercises {

    /**
     * Number of workers.
     */
    public static int WORKERS = 2;
    private static ServerMessages gui;
    private static ThreadPoolExecutor workers;
    private static int started = 0;

    /**
     * Starts the workers.
     *
     * @param gui <code>ServerMessages</code> : where the workers report.
     */
    public static void initExerciseProcessors(ServerMessages gui) {
        UserExercises.gui = gui;
        // The pool has a fixed size and an unbounded queue, so extra homework waits rather than
        // being rejected. WORKERS is read only here; changing it after this call has no effect.
        workers = new ThreadPoolExecutor(WORKERS, WORKERS, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), job -> {
            // Threads are numbered from 1 as they are made. Calling this method again continues
            // the numbering.
            Thread worker = new Thread(job, "Worker-" + (++started));
            // Daemon threads do not keep the program alive once the window has closed.
            worker.setDaemon(true);
            return worker;
        });
        // The threads are created now, so the first homework does not wait for a thread to start.
        workers.prestartAllCoreThreads();
    }

    /**
     * Gives a homework to a worker and waits for it to be saved.
     *
     * @param homework <code>RemoteData</code> : the homework (see
     * <code>HTML_User_Exercise.processZipFile</code>).
     * @return <code>String</code> : the points of the homework, or the error.
     * @throws Exception if the worker is interrupted.
     */
    public static String processHomework(RemoteData homework) throws Exception {
        // The connection thread blocks until its homework is saved. A failure in processZipFile
        // comes out wrapped in an ExecutionException. Calling this before initExerciseProcessors
        // throws a NullPointerException.
        return workers.submit(() -> {
            gui.displayMessage(1, Thread.currentThread().getName() + " homework of " + homework.user.getEmail());
            String result = HTML_User_Exercise.processZipFile(homework);
            // There is no Problem object here, so the tab shows only the thread and the text.
            gui.displayServerMessage(null, Thread.currentThread(), homework.logToServer + " " + result);
            return result;
        }).get();
    }
}
