package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data files of the server: tables of text, one row per line, with the
 * columns separated by tabs. The first column is the key of the row.
 */
public class ServerTXTdata {

    /**
     * Separator of the columns.
     */
    public static final String SEPARATOR = "\t";

    /**
     * Reads the rows of a table.
     *
     * @param data <code>byte[]</code> : the table, as UTF-8 text.
     * @return <code>Map&lt;String, String[]&gt;</code> : the rows, by key.
     */
    public static Map<String, String[]> loadDataFromByte(byte[] data) {
        // A TreeMap keeps the rows sorted by key, so a saved table comes out in key order, not in
        // the order it was read. When a key repeats, the last line wins.
        Map<String, String[]> rows = new TreeMap<>();
        // "\r?\n" also splits Windows line ends, and empty lines are skipped.
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
            if (!line.isEmpty()) {
                // The limit -1 keeps empty columns at the end: "k\ta\t" gives ["k", "a", ""]. A
                // line with no tab is a row of one column.
                String[] row = line.split(SEPARATOR, -1);
                rows.put(row[0], row);
            }
        }
        return rows;
    }

    /**
     * Reads the rows of a table file.
     *
     * @param file <code>String</code> : the file.
     * @return <code>Map&lt;String, String[]&gt;</code> : the rows, by key; an
     * empty map when the file can't be read.
     */
    public static Map<String, String[]> loadDataFromFile(String file) {
        try {
            return loadDataFromByte(Files.readAllBytes(Paths.get(file)));
        } catch (IOException ex) {
            // A missing file and an unreadable one both give an empty map, like an empty file.
            return new TreeMap<>();
        }
    }

    /**
     * Reads the first row of a table file.
     *
     * @param file <code>String</code> : the file.
     * @return <code>String[]</code> : the row.
     * @throws IOException if the file can't be read or has no row.
     */
    public static String[] loadStaticDataLineFromFile(String file) throws IOException {
        Map<String, String[]> rows = loadDataFromByte(Files.readAllBytes(Paths.get(file)));
        if (rows.isEmpty()) {
            throw new IOException("No data in " + file);
        }
        // The row comes first by key order, not the first line of the file.
        return rows.values().iterator().next();
    }

    /**
     * @param data <code>Map&lt;String, String[]&gt;</code> : the rows.
     * @return <code>String</code> : the text of the table.
     */
    public static String getDataFromString(Map<String, String[]> data) {
        StringBuilder txt = new StringBuilder();
        for (String[] row : data.values()) {
            txt.append(getLine(row));
        }
        return txt.toString();
    }

    /**
     * Writes a table in a file; missing folders are created.
     *
     * @param data <code>Map&lt;String, String[]&gt;</code> : the rows.
     * @param file <code>String</code> : the file.
     * @throws IOException if the file can't be written.
     */
    public static void saveDataFromString(Map<String, String[]> data, String file) throws IOException {
        write(file, getDataFromString(data));
    }

    /**
     * Writes a table of one row in a file; missing folders are created.
     *
     * @param row <code>String[]</code> : the row.
     * @param file <code>String</code> : the file.
     * @throws IOException if the file can't be written.
     */
    public static void saveDataFromString(String[] row, String file) throws IOException {
        write(file, getLine(row));
    }

    /**
     * A row in one line; tabs and line breaks inside a value become spaces.
     */
    private static String getLine(String[] row) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            // A null value is written as "null". Tabs and line breaks become spaces, so each row
            // stays on one line with the same number of columns: {"k", "a\tb"} gives "k\ta b\n".
            line.append(i == 0 ? "" : SEPARATOR).append(String.valueOf(row[i]).replaceAll("[\t\r\n]", " "));
        }
        return line.append("\n").toString();
    }

    private static void write(String file, String text) throws IOException {
        // The absolute file always has a parent, even for a bare name like "t.txt".
        File parent = new File(file).getAbsoluteFile().getParentFile();
        // The result of mkdirs is ignored; a folder that cannot be made shows up as an IOException
        // from Files.write.
        parent.mkdirs();
        Files.write(Paths.get(file), text.getBytes(StandardCharsets.UTF_8));
    }
}
