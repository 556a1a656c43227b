package ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Runs code on the event thread and answers the modal dialogs that the
 * windows open.
 */
public class GuiTest {

    /**
     * Takes the steps of the loading of the editor and shows none.
     */
    public static final SystemLoaderTrigger TRIGGER = new SystemLoaderTrigger() {
        @Override
        public void addToMaxStep(int max) {
        }

        @Override
        public void triggerUpdate(String msg, boolean isMessage) {
        }
    };

    public interface Task<T> {

        T run() throws Exception;
    }

    /**
     * @return <code>T</code> : what the task gave, run on the event thread.
     */
    public static <T> T onEdt(Task<T> task) throws Exception {
        // invokeAndWait returns only after the task has run, so both references are set by the
        // time they are read.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.run());
            } catch (Exception ex) {
                // Only Exceptions are kept and thrown again here. An Error, such as a failed
                // assert, comes out of invokeAndWait wrapped in InvocationTargetException.
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Answers, from another thread, the next dialog that shows a component
     * the predicate accepts.
     *
     * @param wanted <code>Predicate</code> : the component to look for.
     * @param answer <code>Task</code> : what to do with it, on the event
     * thread.
     */
    public static <T extends Component> void answer(Class<T> type, Predicate<T> wanted, java.util.function.Consumer<T> answer) {
        // Runs on its own thread, because the click that opens a modal dialog doesn't return until
        // the dialog is closed.
        new Thread(() -> {
            // Tries every 50 ms for up to 200 rounds, about 10 seconds. If nothing shows, the
            // thread ends without answering.
            for (int i = 0; i < 200; i++) {
                AtomicReference<Boolean> done = new AtomicReference<>(false);
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            // Only showing dialogs are searched, so the main window and closed
                            // dialogs are skipped.
                            T found = w instanceof JDialog && w.isShowing() ? find((Container) w, type, wanted) : null;
                            // done keeps a second match in the same pass from being answered too.
                            if (found != null && !done.get()) {
                                answer.accept(found);
                                done.set(true);
                            }
                        }
                    });
                    if (done.get()) {
                        return;
                    }
                    Thread.sleep(50);
                } catch (Exception ex) {
                    // An interrupt or an exception thrown by the answer ends the thread silently.
                    return;
                }
            }
        }).start();
    }

    /**
     * Depth first, in component order, each child tested before its contents. The container given
     * is not tested itself. Returns null when nothing matches.
     */
    public static <T> T find(Container c, Class<T> type, Predicate<T> wanted) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && wanted.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the button kept in a field, on the event thread.
     */
    public static void click(Object owner, String button) throws Exception {
        // doClick runs the listeners at once. If they open a modal dialog, this returns only after
        // the dialog closes.
        onEdt(() -> {
            ((JButton) field(owner, button)).doClick();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object obj, String name) throws Exception {
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(obj);
    }
}
