/*
 * Checks small UI pieces: the search chooser opens on the index it is given, a progress bar at its
 * maximum paints its right end in the bar colour even with a minimum above zero, the key listener
 * helper adds one listener per component, and a download from a port with nothing listening
 * reports only an error and is not marked done.
 */
package ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ui.GuiTest.onEdt;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

import ui.utils.GeneralUtils;
import ui.utils.WebUtils.DownloadFile;

/**
 * The chooser, the progress bar and the utilities they are used with.
 */
public class ComponentsTest {

    @Test
    public void theChooserStartsOnTheSelectedItem() throws Exception {
        ChooserWithSearch chooser = onEdt(() -> new ChooserWithSearch(Arrays.asList("en", "pt"), 1));
        assertEquals(1, chooser.getSelectedIndex());
        assertEquals("pt", onEdt(chooser::getSelectedText));
    }

    @Test
    public void aFullBarIsFullWithAPositiveMinimum() {
        // With a minimum of 50 and the value at the maximum of 100 the bar is full, so a pixel
        // near the right end of the 100-pixel width must be blue.
        FProgressBar bar = new FProgressBar(50, 100, 100, Color.WHITE, Color.BLUE, Color.BLACK);
        bar.setSize(100, 10);
        BufferedImage image = new BufferedImage(100, 10, BufferedImage.TYPE_INT_RGB);
        bar.paint(image.getGraphics());
        assertEquals(Color.BLUE.getRGB(), image.getRGB(90, 5));
    }

    @Test
    public void eachElementGetsTheKeyListenerOnce() {
        JPanel panel = new JPanel();
        JButton button = new JButton();
        panel.add(button);
        GeneralUtils.addKeyListenerToAllElements(panel, new KeyAdapter() {
        });
        // The panel and the button inside it must each get the listener exactly once.
        assertEquals(1, panel.getKeyListeners().length);
        assertEquals(1, button.getKeyListeners().length);
    }

    @Test
    public void aFailedDownloadIsNotDownloaded() throws Exception {
        File file = File.createTempFile("download", ".zip");
        file.deleteOnExit();
        int port;
        // Binding port 0 takes a free port; closing it at once leaves a port where nothing
        // listens, so the connection fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        List<String> calls = new CopyOnWriteArrayList<>();
        AtomicReference<Thread> worker = new AtomicReference<>();
        DownloadFile download = new DownloadFile("http://localhost:" + port + "/Norreno.zip", file.getPath(),
                new DownloadFile.DownloadInterface() {
            public void downloadedFile(String f) {
                calls.add("downloaded");
            }

            public void downloadError(Exception ex) {
                calls.add("error");
                worker.set(Thread.currentThread());
            }
        });
        download.downloadFile();
        // downloadError records the thread it runs on; waiting for it and then joining it lets the
        // assertions see the finished download.
        while (worker.get() == null) {
            Thread.sleep(10);
        }
        worker.get().join();
        assertEquals(Arrays.asList("error"), calls);
        assertFalse(download.isDownloaded());
    }
}
