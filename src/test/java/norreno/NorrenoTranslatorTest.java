/*
 * Drives the translator window through GuiTest: rows are found by key in its private value panel
 * and edited on the event thread, and buttons are clicked while helper threads answer the file
 * chooser and confirmation dialogs that each button opens modally. One test checks that a typed
 * value is written to an editor_*.xml file only when the save is approved, and is read back by a
 * load. The other checks that declining a reset after a load leaves the type chooser on the loaded
 * file's type.
 */
package norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ui.GuiTest.answer;
import static ui.GuiTest.click;
import static ui.GuiTest.field;
import static ui.GuiTest.find;
import static ui.GuiTest.onEdt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import ui.components.ChooserWithSearch;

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
        // The window is built and shown on the event thread, as Swing requires.
        NorrenoTranslator translator = onEdt(() -> {
            NorrenoTranslator t = new NorrenoTranslator();
            t.setVisible(true);
            return t;
        });
        // The private panel of rows is read by reflection.
        JPanel values = field(translator, "pnlListValues");
        NorrenoTranslator.ItemList item = firstItem(values, "TRANSLATE.title");
        onEdt(() -> {
            item.setNewValue("Tradutor");
            return null;
        });

        // Save cancelled after a folder was picked: nothing is written.
        answer(JFileChooser.class, c -> true, c -> {
            c.setSelectedFile(folder.getRoot());
            c.cancelSelection();
        });
        // The answer must be registered before the click, because the click blocks in the modal
        // chooser until the helper thread dismisses it.
        click(translator, "btSave");
        assertEquals(0, folder.getRoot().list().length);

        // Save: the folder is chosen in the file chooser.
        answer(JFileChooser.class, c -> true, c -> {
            c.setSelectedFile(folder.getRoot());
            c.approveSelection();
        });
        click(translator, "btSave");
        // Only files named editor_ something .xml count, and exactly one must appear.
        File[] saved = folder.getRoot().listFiles((dir, name) -> name.startsWith("editor_") && name.endsWith(".xml"));
        assertEquals(1, saved.length);
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(saved[0])) {
            props.loadFromXML(in);
        }
        assertEquals("Tradutor", props.getProperty("TRANSLATE.title"));

        // Load: the translations are cleared, then read back from the file.
        onEdt(() -> {
            // The row is emptied first, so the value checked after the load can only come from the
            // file.
            item.setNewValue("");
            return null;
        });
        answer(JFileChooser.class, c -> true, c -> {
            c.setSelectedFile(saved[0]);
            c.approveSelection();
        });
        // The chooser and the confirmation that follows it are both answered by helper threads set
        // up before the single click.
        answer(JOptionPane.class, p -> true, p -> p.setValue(JOptionPane.YES_OPTION));
        click(translator, "btLoadXML");
        assertEquals("Tradutor", onEdt(() -> firstItem(values, "TRANSLATE.title").getNewValue()));
        onEdt(() -> {
            translator.dispose();
            return null;
        });
    }

    @Test
    public void declinedResetAfterLoadKeepsTheLoadedType() throws Exception {
        NorrenoTranslator translator = onEdt(() -> {
            NorrenoTranslator t = new NorrenoTranslator();
            t.setVisible(true);
            return t;
        });
        // The file holds no entries, so its name flowchart_pt_PT is all it gives about the type;
        // the chooser must show Flowchart afterward.
        File file = folder.newFile("flowchart_pt_PT.xml");
        try (OutputStream out = new FileOutputStream(file)) {
            new Properties().storeToXML(out, null);
        }
        answer(JFileChooser.class, c -> true, c -> {
            c.setSelectedFile(file);
            c.approveSelection();
        });
        answer(JOptionPane.class, p -> true, p -> p.setValue(JOptionPane.YES_OPTION));
        click(translator, "btLoadXML");

        // Reset, declined: the chooser goes back to the type of the rows.
        answer(JOptionPane.class, p -> true, p -> p.setValue(JOptionPane.NO_OPTION));
        // NO to the reset confirmation must leave the rows as they were loaded.
        click(translator, "btReset");
        ChooserWithSearch types = field(translator, "cWsTypes");
        assertEquals("Flowchart", onEdt(types::getSelectedText));
        onEdt(() -> {
            translator.dispose();
            return null;
        });
    }

    private static NorrenoTranslator.ItemList firstItem(JPanel values, String key) {
        // find walks the panel's component tree depth first and returns the first row with this
        // key, or null, which fails the assertion with the key.
        NorrenoTranslator.ItemList item = find(values, NorrenoTranslator.ItemList.class, i -> i.getKey().equals(key));
        assertNotNull("no row " + key, item);
        return item;
    }
}
