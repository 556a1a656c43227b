package server;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * An output stream that writes in a text area, for example to show
 * <code>System.out</code> in a window.
 */
public class JTextAreaOutputStream extends OutputStream {

    private final JTextArea area;

    /**
     * @param area <code>JTextArea</code> : where the text goes.
     */
    public JTextAreaOutputStream(JTextArea area) {
        this.area = area;
    }

    @Override
    public void write(int b) {
        // A single byte is decoded alone, as a string of length one.
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        String text = new String(b, off, len, StandardCharsets.UTF_8);
        // append runs on the event thread, so this stream may be written from any thread; the text
        // shows up later, in the order written.
        SwingUtilities.invokeLater(() -> area.append(text));
    }
}
