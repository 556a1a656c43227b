package flowchart.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The text and bytes that a problem keeps come back as they were written.
 */
public class Base64Test {

    @Test
    public void textComesBackOnOneLine() throws Exception {
        // Accents and line breaks come back unchanged. The encoded text has no line break, so it
        // fits one line of a problem.
        String text = "Título: soma\nlinha 2\n";
        String encoded = Base64.encodeString(text);
        assertFalse(encoded.contains("\n"));
        assertEquals(text, Base64.decodeString(encoded));
    }

    @Test
    public void compressedBytesComeBack() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7);
        }
        // GZIP must be given both when encoding and when decoding.
        assertArrayEquals(data, Base64.decode(Base64.encodeBytes(data, Base64.GZIP), Base64.GZIP));
        // a problem without image writes an empty field
        assertEquals(0, Base64.decode("", Base64.GZIP).length);
    }
}
