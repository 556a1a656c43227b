package flowchart.utils.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip files made of, and read into, <code>MemoryFile</code>s.
 */
public class Zip {

    /**
     * Reads the files of a zip.
     *
     * @param zip <code>MemoryFile</code> : the zip.
     * @return <code>List&lt;MemoryFile&gt;</code> : one file for each entry
     * that is not a folder, named as the entry (with its path).
     * @throws IOException if the zip can't be read.
     */
    public static List<MemoryFile> unzipFromMemory(MemoryFile zip) throws IOException {
        List<MemoryFile> files = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getData()))) {
            ZipEntry entry;
            // Entries are read in zip order; folder entries are skipped and the names are kept as
            // they are stored.
            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // readAllBytes stops at the end of the current entry, because the stream
                    // reports the end there.
                    files.add(new MemoryFile(entry.getName(), in.readAllBytes()));
                }
            }
        }
        return files;
    }

    /**
     * Reads the files of a zip, as <code>unzipFromMemory</code>.
     *
     * @param zip <code>MemoryFile</code> : the zip.
     * @return <code>List&lt;MemoryFile&gt;</code> : one file for each entry
     * that is not a folder, named as the entry (with its path).
     * @throws UncheckedIOException if the zip can't be read.
     */
    public static List<MemoryFile> unzipToMemoryFile(MemoryFile zip) {
        try {
            return unzipFromMemory(zip);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Reads the files of a zip on the disk.
     *
     * @param zipPath <code>String</code> : path of the zip.
     * @return <code>List&lt;MemoryFile&gt;</code> : one file for each entry
     * that is not a folder, named as the entry (with its path).
     * @throws IOException if the zip can't be read.
     */
    public static List<MemoryFile> unzipToMemoryFile(String zipPath) throws IOException {
        // The whole zip is read into memory before it is unpacked.
        return unzipFromMemory(new MemoryFile(zipPath));
    }

    /**
     * Writes a zip on the disk; missing folders are created. The entries
     * keep the names of the files with their paths.
     *
     * @param files <code>List&lt;MemoryFile&gt;</code> : the files.
     * @param path <code>String</code> : path of the zip.
     * @throws IOException if the zip can't be written.
     */
    public static void zipTo(List<MemoryFile> files, String path) throws IOException {
        Path file = Paths.get(path);
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        // The zip is built completely in memory first, so an error while building leaves no part
        // of a file on the disk.
        Files.write(file, getZipBytes(files, true));
    }

    /**
     * Makes a zip in memory.
     *
     * @param files <code>List&lt;MemoryFile&gt;</code> : the files.
     * @param name <code>String</code> : name of the zip.
     * @param withPath <code>boolean</code> : true to name the entries with
     * the paths of the files, false with their names only.
     * @return <code>MemoryFile</code> : the zip.
     */
    public static MemoryFile zipTo(List<MemoryFile> files, String name, boolean withPath) {
        try {
            return new MemoryFile(name, getZipBytes(files, withPath));
        } catch (IOException ex) {
            // writes to memory
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Makes a zip in memory; the entries are named with the names of the
     * files, without their paths.
     *
     * @param name <code>String</code> : name of the zip.
     * @param files <code>MemoryFile...</code> : the files.
     * @return <code>MemoryFile</code> : the zip.
     */
    public static MemoryFile zipTo(String name, MemoryFile... files) {
        // Without paths, two files with the same name in different folders make putNextEntry throw
        // ZipException for a duplicate entry.
        return zipTo(Arrays.asList(files), name, false);
    }

    /**
     * Zips one file.
     *
     * @param file <code>MemoryFile</code> : the file.
     * @return <code>MemoryFile</code> : the zip, named as the file plus
     * ".zip", with the file (named without its path) inside.
     */
    public static MemoryFile zip(MemoryFile file) {
        // The zip name keeps the file's path, for example "dir/a.txt.zip", while the entry inside
        // is only "a.txt".
        return zipTo(file.getFileName() + ".zip", file);
    }

    /**
     * @return the bytes of a zip with the files.
     */
    private static byte[] getZipBytes(List<MemoryFile> files, boolean withPath) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the end of the zip, so the bytes are taken only after the try
        // block.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (MemoryFile file : files) {
                out.putNextEntry(new ZipEntry(withPath ? file.getFileName() : file.getFileNameOnly()));
                out.write(file.getData());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
