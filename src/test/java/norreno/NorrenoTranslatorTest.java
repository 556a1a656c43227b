package norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A translation typed in the translator is saved as XML and loaded back.
 */
public class NorrenoTranslatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveAndLoadTranslation() throws Exception {
        NorrenoTranslator translator = onEdt(() -> {
            NorrenoTranslator t = new NorrenoTranslator();
            t.setVisible(true);
            return t;
        });
        JPanel values = field(translator, "pnlListValues");
        NorrenoTranslator.ItemList item = firstItem(values, "TRANSLATE.title");
        onEdt(() -> {
            item.setNewValue("Tradutor");
            return null;
        });

        // Save: the folder is chosen in the file chooser.
        answerNextDialog(folder.getRoot());
        onEdt(() -> {
            ((JButton) field(translator, "btSave")).doClick();
            return null;
        });
        File[] saved = folder.getRoot().listFiles((dir, name) -> name.startsWith("editor_") && name.endsWith(".xml"));
        assertEquals(1, saved.length);
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(saved[0])) {
            props.loadFromXML(in);
        }
        assertEquals("Tradutor", props.getProperty("TRANSLATE.title"));

        // Load: the translations are cleared, then read back from the file.
        onEdt(() -> {
            item.setNewValue("");
            return null;
        });
        answerNextDialog(saved[0]);
        answerNextDialog(null);
        onEdt(() -> {
            ((JButton) field(translator, "btLoadXML")).doClick();
            return null;
        });
        assertEquals("Tradutor", onEdt(() -> firstItem(values, "TRANSLATE.title").getNewValue()));
        onEdt(() -> {
            translator.dispose();
            return null;
        });
    }

    private static NorrenoTranslator.ItemList firstItem(Container values, String key) {
        for (Component c : values.getComponents()) {
            if (c instanceof NorrenoTranslator.ItemList && ((NorrenoTranslator.ItemList) c).getKey().equals(key)) {
                return (NorrenoTranslator.ItemList) c;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * Answers the next modal dialog from another thread: a file chooser gets
     * the file, a question gets yes.
     */
    private static void answerNextDialog(File file) {
        Thread answer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                AtomicReference<Boolean> done = new AtomicReference<>(false);
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing()) {
                                JFileChooser chooser = find((Container) w, JFileChooser.class);
                                JOptionPane pane = find((Container) w, JOptionPane.class);
                                if (file != null && chooser != null) {
                                    chooser.setSelectedFile(file);
                                    chooser.approveSelection();
                                    done.set(true);
                                } else if (file == null && pane != null) {
                                    pane.setValue(JOptionPane.YES_OPTION);
                                    done.set(true);
                                }
                            }
                        }
                    });
                    if (done.get()) {
                        return;
                    }
                    Thread.sleep(50);
                } catch (Exception ex) {
                    return;
                }
            }
        });
        answer.start();
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object obj, String name) throws Exception {
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(obj);
    }

    private interface Task<T> {
        T run() throws Exception;
    }

    private static <T> T onEdt(Task<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.run());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }
}
