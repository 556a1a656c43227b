package flowchart.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 text of texts and bytes, always in a single line.
 */
public class Base64 {

    /**
     * Option to compress the bytes with GZIP before the encoding (and to
     * uncompress them after the decoding).
     */
    public static final int GZIP = 2;

    /**
     * Encodes a text (as UTF-8).
     *
     * @param text <code>String</code> : the text.
     * @return <code>String</code> : the Base64 of the text.
     */
    public static String encodeString(String text) {
        // The basic encoder never breaks lines, so the text stays on one line.
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes a text written by <code>encodeString</code>.
     *
     * @param text <code>String</code> : the Base64 text; "" gives "".
     * @return <code>String</code> : the original text.
     */
    public static String decodeString(String text) {
        return new String(java.util.Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /**
     * Encodes bytes.
     *
     * @param data <code>byte[]</code> : the bytes.
     * @param options <code>int</code> : <code>GZIP</code> to compress the
     * bytes first, 0 for none.
     * @return <code>String</code> : the Base64 of the bytes.
     * @throws IOException if the compression fails.
     */
    public static String encodeBytes(byte[] data, int options) throws IOException {
        // Options are bit flags: only the GZIP bit is read, and other bits are ignored.
        if ((options & GZIP) != 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The GZIP stream must close before toByteArray, because closing writes the last block
            // and the trailer. Reading earlier gives cut data.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            data = out.toByteArray();
        }
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes bytes written by <code>encodeBytes</code> with the same options.
     *
     * @param text <code>String</code> : the Base64 text; "" gives no bytes.
     * @param options <code>int</code> : <code>GZIP</code> to uncompress the
     * bytes after the decoding, 0 for none.
     * @return <code>byte[]</code> : the original bytes.
     * @throws IOException if the bytes are not GZIP data.
     */
    public static byte[] decode(String text, int options) throws IOException {
        // The basic decoder accepts no line breaks and throws IllegalArgumentException, not
        // IOException, on characters outside the alphabet.
        byte[] data = java.util.Base64.getDecoder().decode(text);
        // No bytes stay no bytes: GZIP can't read an empty stream.
        if ((options & GZIP) != 0 && data.length > 0) {
            try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = gzip.readAllBytes();
            }
        }
        return data;
    }
}
