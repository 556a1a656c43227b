/*
 * Checks that Zip and MemoryFile return files intact, with entry names and bytes compared after
 * unzipping, whether the archive stays in memory or goes to disk.
 */
package flowchart.utils.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files zipped in memory or on disk are unzipped with their names and data.
 */
public class ZipTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipInMemoryAndBack() {
        // The text constructor takes the content and then the path, while the byte constructor
        // takes the name and then the data.
        MemoryFile a = new MemoryFile("a text", "dir/a.txt");
        MemoryFile b = new MemoryFile("b.bin", new byte[]{1, 2, 3});
        List<MemoryFile> files = Zip.unzipToMemoryFile(Zip.zipTo("all.zip", a, b));
        assertEquals(2, files.size());
        // Zipping in memory keeps only the last part of the name, so dir/a.txt comes back as
        // a.txt.
        assertEquals("a.txt", files.get(0).getFileName());
        assertEquals("a text", new String(files.get(0).getData(), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[]{1, 2, 3}, files.get(1).getData());
    }

    @Test
    public void zipOnDiskKeepsThePaths() throws Exception {
        String zipPath = new File(folder.getRoot(), "out/app.zip").getPath();
        Zip.zipTo(Arrays.asList(new MemoryFile("x", "lib/x.txt")), zipPath);
        MemoryFile read = new MemoryFile(zipPath);
        // On disk the entry keeps its folder path, and zipTo created the missing out folder.
        assertEquals("lib/x.txt", Zip.unzipFromMemory(read).get(0).getFileName());
    }

    @Test
    public void savedFileCreatesItsFolders() throws Exception {
        MemoryFile file = new MemoryFile("content", "x.txt");
        File target = new File(folder.getRoot(), "a/b/x.txt");
        file.saveAs(target.getPath());
        assertEquals("content", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // saveAs creates the missing a/b folders, and the file then takes the saved path as its
        // name.
        assertEquals(target.getPath(), file.getFileName());
    }
}
